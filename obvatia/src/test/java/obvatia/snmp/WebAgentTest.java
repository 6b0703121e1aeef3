/*
 * Tests the web agent with a fake servlet whose settings Nms writes under the webapp's WEB-INF.
 * The UHFMONITOR agent's setAppInfo is overridden so that it only copies the state into the
 * UhfMonitorState object at .3.4.0. A SET on that object must log the servlet out. After the first
 * agent is cancelled, building a second one must still be refused.
 */
package obvatia.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.util.AbsSnmpAgentType;
import obvatia.util.IAbsSnmpEnabledServlet;
import obvatia.util.SingletonException;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.smi.Integer32;

class WebAgentTest {

    static class Servlet implements IAbsSnmpEnabledServlet {
        int state = 0;

        public void logInToAppServer() { state = 0; }
        public void logOutFromAppServer() { state = 2; }
        public int getState() { return state; }
        public String getWebServerName() { return "web:8080"; }
        public int getSelfTestStatus() { return 0; }
    }

    @Test
    void theServletStateShowsInItsStateObjectAndTheNmsLogsItOut(@TempDir Path webApp) throws Exception {
        Servlet servlet = new Servlet();
        // The webapp path given to SnmpUtilsWeb is the parent of this WEB-INF folder.
        try (Nms nms = new Nms(webApp.resolve("WEB-INF"), "V2C")) {
            SnmpUtilsWeb snmp = new SnmpUtilsWeb(servlet, AbsSnmpAgentType.UHFMONITOR, webApp.toString()) {
                @Override
                protected void setAppInfo(boolean sendTrap, int agentServerState, String serverName, int memoryInUse,
                        int selfTestStatus, int maxHeapMemory, int maxPermGenMemory, int permGenMemory, int cpuUsage) {
                    // Only the state is published; every other value the agent passes in is
                    // dropped.
                    snmpAgent.getAbsMib().getUhfMonitorState().setValue(new Integer32(agentServerState));
                }
            };
            snmp.run();
            // Fake state 0 reads as 1. SET 3 logs out (state 2), and the object then reads 3.
            assertEquals(1, nms.get(".3.4.0").toInt());
            nms.set(".3.4.0", 3);
            assertEquals(2, servlet.state);
            assertEquals(3, nms.get(".3.4.0").toInt());
            snmp.cancel();
        }
        // Unlike ApplicationServerAgentTest, which checks refusal while the agent runs, this
        // checks it after cancel. The type and null path differ too.
        assertThrows(SingletonException.class, () -> new SnmpUtilsWeb(servlet, AbsSnmpAgentType.WEBAPP, null) {
            protected void setAppInfo(boolean a, int b, String c, int d, int e, int f, int g, int h, int i) {}
        });
    }
}

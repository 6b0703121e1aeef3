package obvatia.example;

import obvatia.server.snmp.SnmpUtilsApplicationServer;
import obvatia.server.snmp.SnmpUtilsReportServer;
import obvatia.snmp.SnmpUtilsBasic;
import obvatia.snmp.SnmpUtilsWeb;
import obvatia.util.AbsSnmpAgentType;
import obvatia.util.IAbsSnmpEnabledServlet;
import obvatia.util.SingletonException;

import java.util.Timer;

import org.snmp4j.smi.Integer32;

/**
 * The host's part: schedules the SNMP agent task of an application server, a report server or the
 * web client X (argument server, reportserver or web) over an in-memory application, and cancels
 * it, as a host does when it stops, on Enter.
 */
public class SnmpHost {

    /** The web client X's agent: the servlet's state goes to the web client X state object. */
    static class WebClientXSnmpUtils extends SnmpUtilsWeb {

        WebClientXSnmpUtils(IAbsSnmpEnabledServlet servlet, String webAppPath) throws SingletonException {
            super(servlet, AbsSnmpAgentType.WEBCLIENTX, webAppPath);
        }

        @Override
        protected void setAppInfo(boolean sendTrap, int agentServerState, String serverName, int memoryInUse,
                int selfTestStatus, int maxHeapMemory, int maxPermGenMemory, int permGenMemory, int cpuUsage) {
            // Only the state goes to the MIB; sendTrap and the other figures are not used by this
            // agent.
            snmpAgent.getAbsMib().getWebClientXState().setValue(new Integer32(agentServerState));
        }
    }

    public static SnmpUtilsBasic create(String kind) throws SingletonException {
        switch (kind) {
            case "reportserver":
                // The report server's codes are the reverse of IServerMgr's: 2 is running and 0 is
                // stopped.
                return new SnmpUtilsReportServer(new ExampleApplication(2, 0));
            case "web":
                // The web path comes from -Dexample.webapp, the property WebHost also reads.
                return new WebClientXSnmpUtils(new ExampleApplication(0, 2), System.getProperty("example.webapp"));
            default:
                // Any other argument, or none, gives the application server agent.
                return new SnmpUtilsApplicationServer(new ExampleApplication(0, 2));
        }
    }

    public static void main(String[] args) throws Exception {
        SnmpUtilsBasic snmp = create(args.length > 0 ? args[0] : "server");
        Timer timer = new Timer("snmp-agent");
        // The period is configured in seconds and Timer takes milliseconds, so 30 becomes 30000.
        // The first run is at once.
        timer.schedule(snmp, 0, snmp.getConfiguredTimerPeriodInSeconds() * 1000);
        String agent = snmp.getAgentApplicationType().getDescription() + " agent";
        System.out.println(agent + " scheduled; Enter stops it");
        // Blocks until a byte or the end of input arrives.
        System.in.read();
        snmp.cancel();
        // The timer's thread is not a daemon, so without this cancel the JVM keeps running.
        timer.cancel();
        System.out.println(agent + " stopped");
    }
}

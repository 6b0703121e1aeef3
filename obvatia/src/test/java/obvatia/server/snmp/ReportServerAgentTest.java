/*
 * Tests the report server's SNMP agent in one test, with the settings file asking for V3
 * notifications and a fake IReportServerMgr. In this fake, 2 is running (startServer) and 0 is
 * stopped (stopServer). The test reads the agent's values, then alternates SETs with explicit
 * run() calls. Each state notification is checked through the NMS's queue, in arrival order.
 */
package obvatia.server.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.reportserver.IReportServerMgr;
import obvatia.snmp.Nms;
import obvatia.util.ABSFolders;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;

class ReportServerAgentTest {

    /**
     * The state object's OID, read from the variable bindings of notification PDUs.
     */
    static final OID STATE = new OID(Nms.ROOT + ".2.1.0");

    static class ReportServerMgr implements IReportServerMgr {
        int state = 2;

        public void startServer() { state = 2; }
        public void stopServer() { state = 0; }
        public int getServerState() { return state; }
        public String getHostNameFromPropertiesFile() { return "reports"; }
        public int getPortNumber() { return 8082; }
        public int getSelfTestStatus() { return -1; }
        public int[] getConnectionPoolInformation() { return null; }
    }

    @Test
    void nmsReadsControlsAndIsNotifiedOfTheReportServerOverV3(@TempDir Path config) throws Exception {
        System.setProperty(ABSFolders.CONFIG_FOLDER_PROPERTY, config.toString());
        ReportServerMgr mgr = new ReportServerMgr();
        try (Nms nms = new Nms(config, "V3")) {
            SnmpUtilsReportServer snmp = new SnmpUtilsReportServer(mgr);
            snmp.run();
            // Running state 2 reads as 1, self-test -1 as 2, and a null pool array as 0 at .2.9.0.
            assertEquals(1, nms.get(".2.1.0").toInt());
            assertEquals("Report Server: reports:8082", nms.get(".2.2.0").toString());
            assertEquals(2, nms.get(".2.4.0").toInt(), "self-test -1 is reported as 2");
            assertEquals(0, nms.get(".2.9.0").toInt());
            assertEquals(SnmpConstants.coldStart, nms.nextNotification().getVariable(SnmpConstants.snmpTrapOID));
            PDU state = nms.nextNotification();
            assertEquals(new OID(Nms.ROOT + ".0.2"), state.getVariable(SnmpConstants.snmpTrapOID));

            // SET 3 stops the server (state 0) and the object reads 3. The following run() must
            // still notify 3, though the GET had already shown it.
            nms.set(".2.1.0", 3);
            assertEquals(0, mgr.state);
            assertEquals(3, nms.get(".2.1.0").toInt());
            snmp.run();
            assertEquals(3, nms.nextNotification().getVariable(STATE).toInt(), "notified though a GET came first");
            // SET 7 is followed by a run(), then SET 1. The next queued notification must carry 1,
            // which proves the run() after SET 7 queued nothing.
            nms.set(".2.1.0", 7);
            snmp.run();
            nms.set(".2.1.0", 1);
            assertEquals(2, mgr.state);
            snmp.run();
            assertEquals(1, nms.nextNotification().getVariable(STATE).toInt(), "nothing notified after SET 7");
            // Fake state 1 reads as 3, and SET 1 starts the server from it.
            mgr.state = 1;
            assertEquals(3, nms.get(".2.1.0").toInt());
            nms.set(".2.1.0", 1);
            assertEquals(2, mgr.state, "stopped state 1 is started too");
            // Cancelled inside the try, before the NMS session is closed.
            snmp.cancel();
        }
    }
}

/*
 * Tests the application server's SNMP agent end to end. A fake IServerMgr feeds it fixed values,
 * and the Nms helper writes the agent's settings into a temporary config folder, sends GETs and
 * SETs over UDP and collects the agent's notifications. The agent is built and run once for the
 * whole class, so all three tests share it and the fake's state. They therefore run in the
 * declared order: reads first, then SETs, then the cancel that leaves the agent stopped for good.
 */
package obvatia.server.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerVersion;
import obvatia.snmp.Nms;
import obvatia.util.ABSFolders;
import obvatia.util.SingletonException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;

/**
 * The order matters: test 2 relies on test 1 putting the fake back to state 0, and test 3 cancels
 * the shared agent.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApplicationServerAgentTest {

    static class ServerMgr implements IServerMgr {
        /**
         * Written both by the fake's start and stop methods and directly by the tests, to simulate
         * other server states.
         */
        int state = 0;

        public void startServer() { state = 0; }
        public void stopServer() { state = 2; }
        public int getServerState() { return state; }
        public String getAppServerName() { return "host"; }
        public int getAppServerPortNumber() { return 8081; }
        public ServerVersion getServerVer() { return new ServerVersion("5.2", "3"); }
        public long getNoOfUsersConnected() { return 4; }
        public int getSelfTestStatus() { return 0; }
        public int[] getConnectionPoolInformation() { return new int[] { 10, 3 }; }
    }

    static final ServerMgr mgr = new ServerMgr();
    static Nms nms;
    static SnmpUtilsApplicationServer snmp;

    @BeforeAll
    static void startAgent() throws Exception {
        Path config = Files.createTempDirectory("config");
        // Points the config folder at the folder Nms writes AbsSnmpAgentSettings.properties into.
        // Nms is created first, so the file holding the agent's port and this NMS's notification
        // address exists before the agent is built and run.
        System.setProperty(ABSFolders.CONFIG_FOLDER_PROPERTY, config.toString());
        nms = new Nms(config, "V2C");
        snmp = new SnmpUtilsApplicationServer(mgr);
        snmp.run();
    }

    @AfterAll
    static void close() throws Exception {
        nms.close();
    }

    @Test
    @Order(1)
    void nmsReadsTheServerValuesAndReceivesColdStartAndStateNotifications() throws Exception {
        // Fake state 0 is expected to read as 1, the pool pair {10, 3} as 3, and version ("5.2",
        // "3") as "5.2.p3".
        assertEquals(1, nms.get(".1.1.0").toInt());
        assertEquals("Application Server: host:8081", nms.get(".1.2.0").toString());
        assertEquals(4, nms.get(".1.3.0").toInt());
        assertEquals(3, nms.get(".1.11.0").toInt());
        assertEquals("5.2.p3", nms.get(".1.12.0").toString());
        // The first notification must be coldStart. The next carries trap OID ROOT.0.1 and binds
        // the state object to 1.
        assertEquals(SnmpConstants.coldStart, nms.nextNotification().getVariable(SnmpConstants.snmpTrapOID));
        PDU state = nms.nextNotification();
        assertEquals(new OID(Nms.ROOT + ".0.1"), state.getVariable(SnmpConstants.snmpTrapOID));
        assertEquals(1, state.getVariable(new OID(Nms.ROOT + ".1.1.0")).toInt());
        // State 3 is expected to read as 2. Setting it back to 0 gives test 2 a running server.
        mgr.state = 3;
        assertEquals(2, nms.get(".1.1.0").toInt());
        mgr.state = 0;
    }

    @Test
    @Order(2)
    void nmsStopsAndStartsTheServerByTheRules() throws Exception {
        // SET 3 must call stopServer (state 2), after which the object reads 3. SET 7 changes
        // nothing, and SET 1 starts the server again, also from state 1.
        nms.set(".1.1.0", 3);
        assertEquals(2, mgr.state);
        assertEquals(3, nms.get(".1.1.0").toInt());
        nms.set(".1.1.0", 7);
        assertEquals(2, mgr.state);
        nms.set(".1.1.0", 1);
        assertEquals(0, mgr.state);
        assertEquals(1, nms.get(".1.1.0").toInt());
        mgr.state = 1;
        nms.set(".1.1.0", 1);
        assertEquals(0, mgr.state, "stopped state 1 is started too");
    }

    @Test
    @Order(3)
    void cancellingStopsTheAgentForGoodAndASecondInstanceIsRefused() throws Exception {
        // While this agent is alive, a second instance is refused.
        assertThrows(SingletonException.class, () -> new SnmpUtilsApplicationServer(mgr));
        snmp.cancel();
        // After cancel, GETs time out and Nms.get returns null. A later run() does not bring the
        // agent back.
        assertNull(nms.get(".1.1.0"));
        snmp.run();
        assertNull(nms.get(".1.1.0"));
    }
}

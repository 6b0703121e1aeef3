/*
 * Bridges an application server manager to the shared SNMP agent logic in SnmpUtilsBasic. The
 * start, stop and state hooks delegate to IServerMgr, so when the NMS writes a new state, the base
 * class uses the manager's current state to decide whether to start or stop the server.
 * refreshMibInfoAndInformNms gathers server data plus JVM memory and CPU figures and hands them to
 * the agent.
 */
package obvatia.server.snmp;

import obvatia.bl.IServerMgr;
import obvatia.snmp.SnmpUtilsBasic;
import obvatia.util.AbsSnmpAgentType;
import obvatia.util.SingletonException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SnmpUtilsApplicationServer extends SnmpUtilsBasic {
    
    private Logger logger = LogManager.getLogger();
    private IServerMgr serverMgr;

    /**
     * The base constructor throws SingletonException if any SnmpUtilsBasic subclass was already
     * created in this process.
     */
    public SnmpUtilsApplicationServer(IServerMgr serverMgr) throws SingletonException {
        super(AbsSnmpAgentType.SERVER);
        this.serverMgr = serverMgr;
    }
    
    @Override
    protected void stopMonitorizedApplication() throws Exception {
        this.serverMgr.stopServer();
    }

    @Override
    protected void startMonitorizedApplication() throws Exception {
        this.serverMgr.startServer();
    }

    @Override
    protected int getCurrentStateFromMonitorizedApplication() throws Exception {
        return serverMgr.getServerState();
    }
    
    @Override
    public void refreshMibInfoAndInformNms(boolean sendTrap) {
        // snmpAgent is null until startAgent creates it and again after shutDownSNMPAgent, so
        // nothing is published then.
        if (snmpAgent == null) return;
        
        String serverName = "";
        String serverVersion = "";
        String patchNumber = "";
        int portNumber = -1;
        int serverState = -1;
        int noOfUsers = -1;
        int selfTestStatus = -1;
        int[] conns = null;
        
        // Get the SNMP info
        try {
            // All reads share one try block, so once a call throws, that field and every later one
            // keep their defaults; for example, serverState stays -1, which maps to
            // SERVER_STATE_NOT_AVAILABLE.
            serverName = serverMgr.getAppServerName();
            portNumber = serverMgr.getAppServerPortNumber();
            serverState = serverMgr.getServerState();
            patchNumber = serverMgr.getServerVer().getPatchNo();
            // A patch number of "3" yields the full version plus ".p3"; an empty patch number adds
            // nothing.
            serverVersion = serverMgr.getServerVer().getFullAbsVersion() + (("".equals(patchNumber)) ? "" : (".p" + patchNumber));
            noOfUsers = (int) serverMgr.getNoOfUsersConnected();
            selfTestStatus = serverMgr.getSelfTestStatus();
            conns = serverMgr.getConnectionPoolInformation();
        } catch (Exception ex) {
            logger.debug(ex.getMessage(), ex);
        }
        
        // Set the connection pool data
        int maxNumberOfConnectionsInPool = 0; 
        int noOfConnectionsInUse = 0;
        
        // Only a two-element array is used, read as [max pool size, connections in use]; anything
        // else reports 0 and 0.
        if (conns != null && conns.length == 2) {
            maxNumberOfConnectionsInPool = conns[0];
            noOfConnectionsInUse = conns[1];
        }
        
        // The base mapping turns 0 into RUNNING, 1 and 2 into STOPPED, 3 into INITIALIZING, and
        // anything else into NOT_AVAILABLE.
        Integer agentServerState = fromServerStateToAgentServerState(serverState);
        
        // Set the server name: <description>: <serverName>:<portNo>
        String name = agentApplicationType.getDescription() + ": " + serverName + ":" + portNumber;
        
        // Get some more SNMP info
        int memoryInUse = getMemoryUsageInMegaBytes();
        int maxHeapMemory = getMaxHeapMemoryInMegaBytes();
        int maxPermGenMemory = getMaxNonHeapMemoryInMegaBytes();
        int permGenMemory = getNonMemoryUsageInMegaBytes();

        int cpuUsage = getCpuUsage();

        snmpAgent.setServerInfo(sendTrap, agentServerState, name, noOfUsers, memoryInUse, 
                                selfTestStatus, maxHeapMemory, maxPermGenMemory, permGenMemory, 
                                cpuUsage, maxNumberOfConnectionsInPool, noOfConnectionsInUse, serverVersion);
    }

}

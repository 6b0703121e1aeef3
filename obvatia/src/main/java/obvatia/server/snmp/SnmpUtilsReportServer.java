/*
 * Adapts the SNMP agent base class to a report server manager whose state codes differ from the
 * base defaults: 2 means running, 0 and 1 mean stopped, and 3 means initializing. The state
 * mapping and the start and stop decisions are overridden to match, while the start, stop and
 * state hooks delegate to IReportServerMgr. refreshMibInfoAndInformNms gathers host, port, state,
 * self-test and pool figures plus JVM memory and CPU, and sends them through setReportServerInfo,
 * which takes no user count or version.
 */
package obvatia.server.snmp;

import obvatia.reportserver.IReportServerMgr;
import obvatia.snmp.SnmpUtilsBasic;
import obvatia.util.AbsSnmpAgentType;
import obvatia.util.SingletonException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SnmpUtilsReportServer extends SnmpUtilsBasic {
    
    private Logger logger = LogManager.getLogger();
    private IReportServerMgr reportServerMgr;

    public SnmpUtilsReportServer(IReportServerMgr reportServerMgr) throws SingletonException {
        super(AbsSnmpAgentType.REPORTSERVER);
        this.reportServerMgr = reportServerMgr;
    }

    @Override
    public void refreshMibInfoAndInformNms(boolean sendTrap) {
        // Skips the refresh while no agent exists.
        if (this.snmpAgent == null) return;
        
        String serverName = "";
        int portNumber = 0;
        int serverState = -1;
        int selfTestStatus = -1;
        int[] conns = null;
        
        // One try block covers all reads, so a failure leaves that value and every later one at
        // its default, such as port 0 and serverState -1.
        try {
            serverName = reportServerMgr.getHostNameFromPropertiesFile(); 
            portNumber = reportServerMgr.getPortNumber(); 
            serverState = reportServerMgr.getServerState();
            selfTestStatus = reportServerMgr.getSelfTestStatus();
            // A self-test result of -1 from the manager is reported as 2; if the call throws
            // instead, the value stays -1.
            if (selfTestStatus == -1) selfTestStatus = 2;
            conns = reportServerMgr.getConnectionPoolInformation();
        } catch (Exception ex) {
            logger.debug(ex.getMessage(), ex);
        }
        
        int maxNumberOfConnectionsInPool = 0; 
        int noOfConnectionsInUse = 0;
        // A two-element array is expected, with [0] as the pool maximum and [1] as connections in
        // use; otherwise both stay 0.
        if (conns != null && conns.length == 2) {
            maxNumberOfConnectionsInPool = conns[0];
            noOfConnectionsInUse = conns[1];
        }
        
        Integer agentServerState = fromServerStateToAgentServerState(serverState);
        
        // Set the server name: <description>: <serverName>:<portNo>
        String name = agentApplicationType.getDescription() + ": " + serverName + ":" + portNumber;
        
        int memoryInUse = getMemoryUsageInMegaBytes();
        int maxHeapMemory = getMaxHeapMemoryInMegaBytes();
        int maxPermGenMemory = getMaxNonHeapMemoryInMegaBytes();
        int permGenMemory = getNonMemoryUsageInMegaBytes();

        int cpuUsage = getCpuUsage();

        snmpAgent.setReportServerInfo(sendTrap, agentServerState, name, memoryInUse, 
                                        selfTestStatus, maxHeapMemory, maxPermGenMemory, 
                                        permGenMemory, cpuUsage, maxNumberOfConnectionsInPool, 
                                        noOfConnectionsInUse);
    }
    
    @Override
    protected int getCurrentStateFromMonitorizedApplication() throws Exception {
        return reportServerMgr.getServerState();
    }
    
    @Override
    protected void stopMonitorizedApplication() throws Exception {
        reportServerMgr.stopServer();
    }
    
    @Override
    protected void startMonitorizedApplication() throws Exception {
        reportServerMgr.startServer();
    }
    
    @Override
    protected boolean shouldStartTheApplication(Integer newState, int actualAppState) {
        // For example, if the NMS writes RUNNING (1) while the manager reports 0, 1 or -1, the
        // server is started; if it reports 2 (already running) or 3, nothing happens.
        return newState.equals(SERVER_STATE_RUNNING) && ((actualAppState == 0) || (actualAppState == 1) || (actualAppState == -1));
    }
    
    @Override
    protected boolean shouldStopTheApplication(Integer newState, int actualAppState) {
        // Stops only when the NMS writes STOPPED (3) and the manager reports 2, this manager's
        // running code.
        return newState.equals(SERVER_STATE_STOPPED) && (actualAppState == 2);
    }
    
    @Override
    protected Integer fromServerStateToAgentServerState(int serverState) {
        Integer agentServerState;
        // For example, manager state 2 becomes SERVER_STATE_RUNNING (1), and the -1 default left
        // by a failed read falls to NOT_AVAILABLE.
        switch (serverState) {
            case 0:
            case 1:
                agentServerState = SERVER_STATE_STOPPED;
                break;
            case 2:
                agentServerState = SERVER_STATE_RUNNING;
                break;
            case 3:
                agentServerState = SERVER_STATE_INITIALIZING;
                break;
            default:
                agentServerState = SERVER_STATE_NOT_AVAILABLE;
                break;
        }
        return agentServerState;
    }
    
}

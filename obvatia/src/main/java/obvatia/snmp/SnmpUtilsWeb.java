/*
 * Shared SNMP logic for web applications reached through an IAbsSnmpEnabledServlet. Starting and
 * stopping the monitored application means logging the servlet in to or out of the application
 * server. The state comes from the servlet and is read with the base class's default codes.
 * refreshMibInfoAndInformNms collects the name, state and self-test status from the servlet plus
 * JVM memory and CPU, then leaves publishing to setAppInfo, which each concrete subclass
 * implements.
 */
package obvatia.snmp;

import obvatia.util.AbsSnmpAgentType;
import obvatia.util.IAbsSnmpEnabledServlet;
import obvatia.util.SingletonException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SnmpUtilsWeb extends SnmpUtilsBasic {
    
    private IAbsSnmpEnabledServlet webAppServlet = null;
    private Logger logger = LogManager.getLogger();

    /**
     * The web path goes to the base constructor, which stores it in SnmpAgentProperties before
     * loading the agent settings.
     */
    public SnmpUtilsWeb(IAbsSnmpEnabledServlet webAppServlet, AbsSnmpAgentType agentType, String wepAppPath) throws SingletonException {
        super(agentType, wepAppPath);
        if(webAppServlet == null) throw new SingletonException("SNMP enabled Servlet is null!");
        this.setWebAppServlet(webAppServlet);
    }

    @Override
    protected void stopMonitorizedApplication() throws Exception {
        this.webAppServlet.logOutFromAppServer();
    }

    @Override
    protected void startMonitorizedApplication() throws Exception {
        this.webAppServlet.logInToAppServer();
    }

    @Override
    protected int getCurrentStateFromMonitorizedApplication() throws Exception {
        return webAppServlet.getState();
    }

    @Override
    public void refreshMibInfoAndInformNms(boolean sendTrap) {
        if (snmpAgent == null) return;
        
        String serverName = "";
        int serverState = -1;
        int selfTestStatus = -1;
        
        // Each servlet call has its own try block, so one failure does not reset the other values;
        // a NullPointerException is dropped without logging, while other exceptions are logged.
        try {
            serverName = webAppServlet.getWebServerName();
            // defensive programming
            if(serverName == null) serverName = "";
            // A null name yields just the description followed by ": "; if the call throws, the
            // name stays empty with no prefix.
            serverName = agentApplicationType.getDescription() + ": " + serverName;
        }
        catch(NullPointerException ex) {
            
        }
        catch (Exception ex) {
            logger.debug(ex.getMessage(), ex);
        } 
        try {
            serverState = webAppServlet.getState();
        }
        catch(NullPointerException ex) {
            
        }
        catch (Exception ex) {
            logger.debug(ex.getMessage(), ex);
        } 
        try {
            selfTestStatus = webAppServlet.getSelfTestStatus();
        }
        catch(NullPointerException ex) {
            
        }
        catch (Exception ex) {
            logger.debug(ex.getMessage(), ex);
        } 
        int memoryInUse = getMemoryUsageInMegaBytes();
        int maxHeapMemory = getMaxHeapMemoryInMegaBytes();
        int maxPermGenMemory = getMaxNonHeapMemoryInMegaBytes();
        int permGenMemory = getNonMemoryUsageInMegaBytes();

        int cpuUsage = getCpuUsage();
        
        // The raw servlet state goes through the base mapping: 0 is running, 1 and 2 are stopped,
        // 3 is initializing, and anything else, including the -1 default, is not available.
        setAppInfo(sendTrap, fromServerStateToAgentServerState(serverState), serverName, memoryInUse, 
                selfTestStatus, maxHeapMemory, maxPermGenMemory, permGenMemory, cpuUsage);
        
    }
    
    /**
     * Receives the finished values for publishing; sendTrap is true when called from the base
     * timer run and false after NMS commands or state changes.
     */
    abstract protected void setAppInfo(boolean sendTrap, int agentServerState, 
                                       String serverName, int memoryInUse, int selfTestStatus, 
                                       int maxHeapMemory, int maxPermGenMemory, 
                                       int permGenMemory, int cpuUsage);

    /**
     * @param webAppServlet the webAppServlet to set
     */
    public void setWebAppServlet(IAbsSnmpEnabledServlet webAppServlet) {
        this.webAppServlet = webAppServlet;
    }

    /**
     * @return the webAppServlet
     */
    public IAbsSnmpEnabledServlet getWebAppServlet() {
        return webAppServlet;
    }

}

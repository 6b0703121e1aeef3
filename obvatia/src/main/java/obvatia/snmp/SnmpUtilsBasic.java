package obvatia.snmp;

import obvatia.snmp.agent.ABSSnmpAgent;
import obvatia.snmp.agent.SnmpAgentProperties;
import obvatia.snmp.agent.SnmpAgentSettings;
import obvatia.util.ABSNumberUtils;
import obvatia.util.AbsSnmpAgentType;
import obvatia.util.SingletonException;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.Date;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.io.ImportMode;
import org.snmp4j.agent.mo.snmp.CoexistenceInfo;
import org.snmp4j.mp.MPv3;
import org.snmp4j.smi.OctetString;

/**
 * Timer task that owns the single SNMP agent of this process: each run starts the agent once, then
 * refreshes the MIB and sends traps. Only one subclass instance may exist per class loader.
 */
abstract public class SnmpUtilsBasic extends TimerTask {
    
    private static final Logger logger = LogManager.getLogger();
    final public static Integer SERVER_STATE_NOT_AVAILABLE = -1;
    final public static Integer SERVER_STATE_RUNNING = 1;
    final public static Integer SERVER_STATE_INITIALIZING = 2;
    final public static Integer SERVER_STATE_STOPPED = 3;
    /**
     * Captured once at class load, as the JVM maximum heap does not change while running.
     */
    private final static long MAX_MEMORY = Runtime.getRuntime().maxMemory();
    
    /**
     * Static singleton slot, set as the constructor's last step; it is never reset, so shutdown
     * does not allow a second instance.
     */
    private static SnmpUtilsBasic instance;
    protected ABSSnmpAgent snmpAgent = null;
    protected AbsSnmpAgentType agentApplicationType;
    private boolean agentStarted;
    private boolean agentIsDown = false;

    protected SnmpUtilsBasic() throws SingletonException {
        this(AbsSnmpAgentType.SERVER);
    }

    protected SnmpUtilsBasic(AbsSnmpAgentType agentApplicationType) throws SingletonException {
        this(agentApplicationType, null);
    }

    /**
     * Fails with SingletonException when an instance already exists or the type is null; settings
     * are loaded before the instance is published.
     */
    protected SnmpUtilsBasic(AbsSnmpAgentType agentApplicationType, String webAppPath) throws SingletonException {
        if (instance != null) throw new SingletonException("SnmpUtils instance already created!");
        if (agentApplicationType == null) throw new SingletonException("Wrong application type parameter!");
        this.agentApplicationType = agentApplicationType;
        SnmpAgentProperties.getInstance().setWebPath(webAppPath);
        SnmpAgentProperties.getInstance().fillSnmpAgentSettingsBean(agentApplicationType, logger);
        logMesssage("SnmpUtils class initialized for  class: " + this.getClass() + " (" + agentApplicationType + ")");
        instance = this;
        agentStarted = false;
    }

    /** 
     * Delete a file. Used to make sure that is does not exist.
     * 
     * @param f File to be deleted
     */
    private void deleteFile(File f) {
        boolean b = f.delete();
        String logMessage = "File {}" + ((b) ? " deleted successfully." : " was NOT deleted");
        logger.debug(logMessage, f);
    }

    /**
     * Start the SNMP agent for this application instance.
     */
    public void startAgent() {
        try {
            // Both config files are removed first so the agent starts from fresh boot and config
            // state each time.
            File bootCounterFile = new File("SnmpAgentBootCounter.cfg");
            deleteFile(bootCounterFile);

            File agentConfigFile = new File("SnmpAgentConfig.cfg");
            deleteFile(agentConfigFile);

            // A new local engine ID is generated on every start.
            AbsCommandProcessor absCommandProcessor = new AbsCommandProcessor(new OctetString(MPv3.createLocalEngineID()));

            snmpAgent = new ABSSnmpAgent(bootCounterFile, agentConfigFile, 
                    absCommandProcessor, SnmpAgentSettings.getInstance().getNmsAddressAndPort(), 
                    agentApplicationType);
            
            snmpAgent.init();
            snmpAgent.loadConfig(ImportMode.REPLACE_CREATE);
            snmpAgent.addShutdownHook();
            snmpAgent.getServer().addContext(new OctetString("public"));
            snmpAgent.finishInit();

        } catch (IOException ex) {
            // An IOException is only logged; the agent is still marked started, so run will not
            // retry, and the calls below happen only if the constructor succeeded.
            logger.debug(ex);
        } 

        // Set even on failure, so startAgent is attempted only once.
        agentStarted = true;

        if (snmpAgent != null) {
            snmpAgent.sendColdStartNotification();

            snmpAgent.run();
        }
    }

    /** 
     * Gets the one and only instance of SnmpUtils.
     * 
     * @return One and only instance
     * @throws Exception SnmpUtils not initialized yet
     */
    public static SnmpUtilsBasic getInstance() throws Exception {
        // Throws until a subclass constructor has completed.
        if (instance == null) {
            throw new Exception("SnmpUtils not initialized!");
        }
        return instance;
    }

    /**
     * Shut down the internal SNMP agent object. This method stops the agent, 
     * unregisters its managed objects and kills its workers pool.
     */
    public void shutDownSNMPAgent() {
        if (snmpAgent != null) {
            snmpAgent.stop();
            
            snmpAgent.unregisterManagedObjects();
            // Prevents run from starting the agent again after an explicit shutdown.
            agentIsDown = true;
            snmpAgent.killWorkersPool();
            // Cleared so refresh methods return early once the agent is down.
            snmpAgent = null;
        }
    }
    
    /** 
     * Refresh the SNMP MIB onbjects and tell NMS application if there is any change
     */
    abstract public void refreshMibInfoAndInformNms(boolean sendTrap);
    
    /**
     * Gets the current monitorized application state; 
     *   NOTE:  By default:
     *         > The running state is 0
     *         > The stopped states are 1 and 2
     *         > The initializing state is 3
     * 
     * @return  an integer, representing the signed app state
     * @throws Exception 
     */
    abstract protected int getCurrentStateFromMonitorizedApplication() throws Exception;
    
    /**
     * Stop the monitorized application
     * 
     * @throws Exception 
     */
    abstract protected void stopMonitorizedApplication() throws Exception;

    /**
     * Start the monitorized application
     * 
     * @throws Exception 
     */
    abstract protected void startMonitorizedApplication() throws Exception;
    
    /**
     * Get SNMP agent refresh period in seconds
     */
    public long getConfiguredTimerPeriodInSeconds() {
        return SnmpAgentSettings.getInstance().getTimerPeriod();
    }
    
    /**
     * Called when the NMS writes the server state object; the written value is passed on as a
     * requested state, and any failure, including a null agent, is only logged.
     */
    public void serverStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getSrvState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }
        
    public void reportServerStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getRptSrvState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void webAppStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getWebAppState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void genericWebServiceStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getGenericWebServiceState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void absWs4MobileStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getAbsWs4MobileState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }
    
    public void uhfMonitorStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getUhfMonitorState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void webClientXStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getWebClientXState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void absMobileRestServicesStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getAbsMobileRestServicesState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void absRestServicesStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getAbsRestServicesState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void absMobileFirebaseServicesStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getAbsMobileFirebaseServicesState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void webClientRouteReturnsStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getWebClientRouteReturnsState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }
    
    public void webClientResidentialDeliveryStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getWebClientResidentialDeliveryState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void webClientReplaceSmartBarcodeStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getWebClientReplaceSmartBarcodeState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }

    public void webClientCleanroomPackingInstructionsStateChangedByNms() {
        try {
            Integer newState = snmpAgent.getAbsMib().getWebClientCleanroomPackingInstructionsState().getValue().toInt();
            changeStateForMonitorizedApplication(newState); 
        } catch(Exception e) {
            logger.debug(e);
        }    
    }
    
    /**
     * Returns true if the application should be started based on the new
     *   Integer state and the  actual monitorized app state
     *    
     * @param newState
     * @param appState
     * @return 
     */
    protected boolean shouldStartTheApplication(Integer newState, int appState) {
        return newState.equals(SERVER_STATE_RUNNING) && ((appState == 1) || (appState == 2) || (appState == -1));
    }
    
    /**
     * Returns true if the application should be stopped based on the new
     *   Integer state and the  actual monitorized app state
     * 
     * @param newState
     * @param appState
     * @return 
     */
    protected boolean shouldStopTheApplication(Integer newState, int appState) {
        return newState.equals(SERVER_STATE_STOPPED) && (appState == 0);
    }
    
    /**
     * Changes the monitorized app state to newState accordingly to the value of newState and the actual state of 
     * application
     *      
     * @param newState new application state (signed integer)
     */
    synchronized public  void changeStateForMonitorizedApplication(Integer newState) {
        logMesssage("INSIDE serverStateChangedByNms, newState=" + newState);
        // Start or stop the server based in the new state (only the running and stopped New states are considered)
        if (newState != null && (newState.equals(SERVER_STATE_RUNNING) || newState.equals(SERVER_STATE_STOPPED))) {
            try {
                int srvState = getCurrentStateFromMonitorizedApplication();
                logMesssage("srvState=" + srvState);
                if (shouldStartTheApplication(newState, srvState)) {
                    logMesssage("... nms is starting the application");
                    startMonitorizedApplication();
                }  else {
                    if (shouldStopTheApplication(newState, srvState)) {
                        logMesssage("... nms is stopping the application");
                        stopMonitorizedApplication();
                    }
                }
            } catch(Exception ex) {
                logger.debug(ex);
            } finally {
                // After all is done, refresh agent data and notify NMS application
                refreshMibInfoAndInformNms(false);   
            }
        }
    }
 
  
    /**
     * Thread's run method. If the agent has not been started already, then start
     * the agent. Refresh the agent data and send it to the NMS application. 
     */
    @Override
    public void run() {
        logMesssage("RUNNING AGENT REFRESH at " + new Date(System.currentTimeMillis()));
        // The agent is started lazily on the first timer tick and never again once it is shut
        // down.
        if (!agentStarted && !agentIsDown) {
           startAgent();
        } 
        try {
            // Goes through the singleton, which is this object when only one instance exists.
            getInstance().refreshMibInfoAndInformNms(true);
        } 
        catch (Exception ex) {
            logger.debug(ex);
        } 
    }

    @Override
    public boolean cancel() {
        // Cancelling the timer task also tears down the agent.
        shutDownSNMPAgent();
        return super.cancel();
    }

    /**
     * Returns the memory in use in bytes
     *
     * @return Memory used in bytes
     */
    private long getMemoryUsageInBytes() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * Returns the memory in use in megabytes
     *
     * @return Memory used in megabytes
     */
    protected int getMemoryUsageInMegaBytes() {
        final long mem = getMemoryUsageInBytes();
        // Integer division truncates, so 1,572,863 bytes gives 1 MB.
        return (int) (mem / 1024 / 1024);
    }

    /**
     * Returns the Maximum available therefor by the JVM memory (Heap) in bytes
     *
     * @return static long as integer
     */
    protected static long getMaxHeapMemoryInBytes() {
        return MAX_MEMORY;
    }

    /**
     * Returns the Maximum available therefor by the JVM memory (Heap) in megbytes
     *
     * @return Memory used in megabytes
     */
    protected static int getMaxHeapMemoryInMegaBytes() {
        return (int) (MAX_MEMORY / 1024 / 1024);
    }

    /**
     * Returns the memory in use in bytes
     *
     * @return Memory used in bytes
     */
    private long getNonHeapMemoryUsageInBytes() {
        MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
        MemoryUsage mu = mem.getNonHeapMemoryUsage();
        return mu.getUsed();
    }

    /**
     * Returns the memory in use in megabytes
     *
     * @return Memory used in megabytes
     */
    protected int getNonMemoryUsageInMegaBytes() {
        final long mem = getNonHeapMemoryUsageInBytes();
        return (int) (mem / 1024 / 1024);
    }

    /** 
     * Returns the Maximum available memory (Non-Heap) in bytes 
     * 
     * @return long as integer
     */
    protected static long getMaxNonHeapMemoryInBytes() {
        MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
        MemoryUsage mu = mem.getNonHeapMemoryUsage();
        // getMax returns -1 when no limit is defined, which gives 0 MB after the division.
        return mu.getMax();
    }

    /** 
     * Returns the Maximum available memory (Non-Heap) in megabytes 
     * 
     * @return the Maximum available memory (Non-Heap) in megbytes
     */
    protected static int getMaxNonHeapMemoryInMegaBytes() {
        return (int) (getMaxNonHeapMemoryInBytes() / 1024 / 1024);
    }

    /**
     * Returns cpu usage in percentage from the current java VM  process
     * 
     * @return the cpu usage from the current java VM process
     */
    protected int getCpuUsage() {
        OperatingSystemMXBean osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
        double usage = osBean.getProcessCpuLoad();
        // control received when usage is not available
        if (usage < 0) {
            usage = 0;
        }
        // the process cpu usage
        double avg = usage * 100;
        return (int) ABSNumberUtils.round(avg, 0);
    }

    /**
     * Translate a ABS Server State value to SNMP Server State
     *
     * @param serverState abs server state value
     * @return snmp translated value
     */
    protected Integer fromServerStateToAgentServerState(int serverState) {
        Integer agentServerState;
        switch (serverState) {
            case 0:
                agentServerState = SERVER_STATE_RUNNING;
                break;
            case 1:
            case 2:
                agentServerState = SERVER_STATE_STOPPED;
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

    protected void logMesssage(String msg) {
        logger.debug(msg);
    }

    public AbsSnmpAgentType getAgentApplicationType() {
        return agentApplicationType;
    }

    /**
     * A specialization of CommandProcessor that logs incoming PDUs and refreshes
     * the MIB info before dispatching each command.
     */
    class AbsCommandProcessor extends CommandProcessor {

        public AbsCommandProcessor(OctetString contextEngineID) {
            super(contextEngineID);
        }

        @Override
        protected void dispatchCommand(CommandResponderEvent command,
                CoexistenceInfo cinfo) {
            logMesssage("+++dispatchCommand");
            refreshMibInfoAndInformNms(false);
            super.dispatchCommand(command, cinfo);
        }

        @Override
        public void processPdu(CommandResponderEvent event) {
            logMesssage("+++processPdu " + event);
            super.processPdu(event);
        }

    }


}

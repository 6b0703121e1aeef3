/*
 * Finds the folder that should hold the SNMP agent properties file for a given application type,
 * loads that file with one fallback location, and copies each setting into the SnmpAgentSettings
 * singleton after applying defaults and range limits. For the web-style types, the folder comes
 * from webPath when setWebPath was called first, and otherwise from the parent of the working
 * directory. getInstance and the public constructor share one static instance.
 * fillSnmpAgentSettingsBean is the entry point and drives the lookup and load helpers.
 */
package obvatia.snmp.agent;

import obvatia.util.ABSFolders;
import obvatia.util.AbsSnmpAgentType;
import obvatia.util.PropertiesChecked;
import obvatia.util.SingletonException;

import java.io.File;

import org.apache.logging.log4j.Logger;

public class SnmpAgentProperties {

    public static final String SNMPAGENT_PROPERTIES_FILENAME = "AbsSnmpAgentSettings.properties";
    private static SnmpAgentProperties instance;
    private String webPath;

    /**
     * Each construction overwrites the static instance, so the most recently built object is the
     * one getInstance returns.
     */
    public SnmpAgentProperties() {
        instance = this;
    }

    public static SnmpAgentProperties getInstance() {
        if (instance == null) {
            instance = new SnmpAgentProperties();
        }
        return instance;
    }

    public String getConfigFolderName(AbsSnmpAgentType applicationType) {
        // An empty-path File resolves to the working directory, so getParent below is the
        // directory above it; for example, /opt/app/bin with no webPath gives /opt/app/WEB-INF.
        File file = new File("");
        String separatorChar = String.valueOf(File.separatorChar);
        String configFolder;

        switch (applicationType) {
            case WEBCLIENTX:
            case WEBCLIENTRESIDENTIALDELIVERY:
            case WEBCLIENTROUTERETURNS:
            case WEBCLIENTREPLACESMARTBARCODE:
            case WEBCLIENTCLEANROOMPACKINGINSTRUCTIONS:
            case ABSRESTSERVICES:
            case ABSMOBILERESTSERVICES:
            case ABSMOBILEFIREBASESERVICES:
            case UHFMONITOR:
            case ABSWS4MOBILE:
            case WEBAPP:
            case GENERIC_WEB_SERVICE:
                configFolder = ((webPath == null) ? file.getAbsoluteFile().getParent() : webPath) + separatorChar + "WEB-INF";
                break;
            case SERVER:
            case REPORTSERVER:
                try {
                    configFolder = ABSFolders.getInstance().getConfigFolder();
                }
                catch (Exception e) {
                    configFolder = file.getAbsoluteFile().getParent() + separatorChar + "Config";
                }
                break;
            default:
                // With an empty folder, the caller builds the file name as a bare separator
                // followed by the file name.
                configFolder = "";
                break;
        }
        return configFolder;
    }

    private PropertiesChecked getPropertiesForSnmpAgent(final AbsSnmpAgentType propertiesType, Logger logger) {
        PropertiesChecked propSnmp = new PropertiesChecked(null);
        String sep = String.valueOf(File.separatorChar);
        String fileName = getConfigFolderName(propertiesType) + sep + SnmpAgentProperties.SNMPAGENT_PROPERTIES_FILENAME;

        try {
            // Only a successful load is logged for the first attempt; a failure moves on to the
            // working-directory attempt.
            propSnmp.load(fileName);
            logger.debug("SNMP CONFIG FILE NAME #1: " + fileName);
        }
        catch (Exception ex1) {
            try {
                File file = new File("");
                // Parent plus the working directory's own name rebuilds the working directory
                // path, so the second attempt looks for the file directly inside it.
                fileName = file.getAbsoluteFile().getParent() + sep + file.getAbsoluteFile().getName() + sep + SnmpAgentProperties.SNMPAGENT_PROPERTIES_FILENAME;
                logger.debug("SNMP CONFIG FILE NAME #2: " + fileName);
                propSnmp.load(fileName);
            }
            catch (Exception ex2) {
                // A null result tells the caller that neither location could be loaded, and every
                // setting then takes its default.
                propSnmp = null;
            }
        }
        return propSnmp;
    }

    public void fillSnmpAgentSettingsBean(final AbsSnmpAgentType agentApplicationType, Logger logger) throws SingletonException {
        // read the snmagent settings

        new SnmpAgentSettings();

        // The result may be null, so each read below is guarded by propExists.
        final PropertiesChecked propFile = getPropertiesForSnmpAgent(agentApplicationType, logger);
        final boolean propExists = (propFile != null);

        long timerPeriodInt = (propExists ? propFile.getLongProperty("SNMPAGENTTIMERPERIOD", false) : -1);
        // Missing, zero or negative periods all become 0.
        if(timerPeriodInt < 1) {
            timerPeriodInt = 0L;
        }

        String snmpVersion = (propExists ? propFile.getProperty("SNMPVERSION", false) : "");
        if(snmpVersion == null) {
            snmpVersion = "";
        }
        int snmpVersionInt;
        // The numbers stored are 1 for V3 and 2 for V2 or V2C, case-insensitive; for example,
        // "v2c" gives 2, and an empty or unknown value gives 1.
        if("V3".equalsIgnoreCase(snmpVersion)) {
            snmpVersionInt = 1;
        } else if("V2".equalsIgnoreCase(snmpVersion) || "V2C".equalsIgnoreCase(snmpVersion)) {
            snmpVersionInt = 2;
        } else {
            // defaults to V3
            snmpVersionInt = 1;
        }

        String nmsAddressAndPort = (propExists ? propFile.getProperty("NMSADDRESS", false) : "");
        // Blank or whitespace-only values count as missing here, unlike SNMPVERSION, which treats
        // only null as missing.
        if((nmsAddressAndPort == null) || "".equalsIgnoreCase(nmsAddressAndPort.trim())) {
            nmsAddressAndPort = "127.0.0.1/161";
        }

        String transpProtocol = (propExists ? propFile.getProperty("TRANSPORTPROTOCOL", false) : "");
        if(transpProtocol == null) {
            transpProtocol = "";
        }
        int transpProtocolInt;
        // Only "TCP" in any case selects 2; every other value, including empty, selects 1.
        if("TCP".equalsIgnoreCase(transpProtocol)) {
            transpProtocolInt = 2;
        } else {
            // defaults to UDP
            transpProtocolInt = 1;
        }

        String v1Community = (propExists ? propFile.getProperty("V1COMMUNITY", false) : "");
        if((v1Community == null) || "".equalsIgnoreCase(v1Community.trim())) {
            v1Community = "public";
        }

        int numberOfRetries = 1;
        final long numberOfRetriesNr = (propExists ? propFile.getLongProperty("TRAPV3NUMBEROFRETRIES", false) : 0);
        // Only 1 to 998 is accepted; for example, 0 or 999 leaves the retry count at 1, and values
        // above int range never reach the cast.
        if((numberOfRetriesNr > 0) && (numberOfRetriesNr < 999)) {
            numberOfRetries = (int)numberOfRetriesNr;
        }

        long timeOutInMillis = (propExists ? propFile.getLongProperty("TRAPV3TIMEOUTINMILLIS", false) : 1000);
        // The timeout has a floor of 1000 ms; for example, 250 becomes 1000.
        if(timeOutInMillis < 1000) {
            timeOutInMillis = 1000L;
        }

        String targetAddressAndPort = (propExists ? propFile.getProperty("TARGETADDRESS", false) : null);
        // Unlike NMSADDRESS, which defaults to port 161, the trap target defaults to port 162.
        if((targetAddressAndPort == null) || "".equalsIgnoreCase(targetAddressAndPort.trim())) {
            targetAddressAndPort = "127.0.0.1/162";
        }

        // All values are normalized before any setter runs, so the settings object receives only
        // defaulted or range-checked values.
        SnmpAgentSettings.getInstance().setTimerPeriod(timerPeriodInt);
        SnmpAgentSettings.getInstance().setSnmpVersion(snmpVersionInt);
        SnmpAgentSettings.getInstance().setNmsAddressAndPort(nmsAddressAndPort);
        SnmpAgentSettings.getInstance().setTransportProtocol(transpProtocolInt);
        SnmpAgentSettings.getInstance().setTargetAddress(targetAddressAndPort);
        SnmpAgentSettings.getInstance().setTrapV1Community(v1Community);
        SnmpAgentSettings.getInstance().setTrapV3NumberOfRetries(numberOfRetries);
        SnmpAgentSettings.getInstance().setTrapV3TimeOutInMillis(timeOutInMillis);

        logger.debug("======================================================");
        logger.debug(SnmpAgentSettings.getInstance().toString());
        logger.debug("======================================================");
    }

    /**
     * The path affects only the web-style types in getConfigFolderName and must be set on the same
     * instance that later loads the file.
     */
    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    public String getWebPath() {
        return webPath;
    }
}

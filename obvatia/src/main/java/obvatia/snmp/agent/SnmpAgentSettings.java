/*
 * Holds the SNMP agent's settings as a shared mutable object. Each constructor call makes the new
 * object the one getInstance returns, and getInstance builds an empty one when none exists yet.
 * Unset numbers stay 0 and strings stay null, which the agent reads as v2c over UDP.
 */
package obvatia.snmp.agent;

/**
 * The SNMP agent's settings, filled by SnmpAgentProperties; each new instance replaces the shared
 * one.
 */
public class SnmpAgentSettings {

    /**
     * The last object constructed; a reader holding an older reference keeps seeing that object's
     * values after a new one replaces it.
     */
    private static SnmpAgentSettings instance;

    private long timerPeriod;
    /** 1 = V3, 2 = V2C */
    private int snmpVersion;
    private String nmsAddressAndPort;
    /** 1 = UDP, 2 = TCP */
    private int transportProtocol;
    /**
     * Address that notifications are sent to, parsed by TcpAddress or UdpAddress to match
     * transportProtocol.
     */
    private String targetAddress;
    /**
     * One string that the agent uses as v1/v2c community, USM user name and VACM security name
     * alike.
     */
    private String trapV1Community;
    private int trapV3NumberOfRetries;
    /**
     * Divided by 10 in the agent to give the target timeout in hundredths of a second.
     */
    private long trapV3TimeOutInMillis;

    public SnmpAgentSettings() {
        // Published before any setter runs, so readers see zero and null values until the setters
        // fill them in.
        instance = this;
    }

    public static SnmpAgentSettings getInstance() {
        if (instance == null) {
            // An empty object with every field at its default.
            instance = new SnmpAgentSettings();
        }
        return instance;
    }

    public long getTimerPeriod() {
        return timerPeriod;
    }

    public void setTimerPeriod(long timerPeriod) {
        this.timerPeriod = timerPeriod;
    }

    public int getSnmpVersion() {
        return snmpVersion;
    }

    public void setSnmpVersion(int snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public String getNmsAddressAndPort() {
        return nmsAddressAndPort;
    }

    public void setNmsAddressAndPort(String nmsAddressAndPort) {
        this.nmsAddressAndPort = nmsAddressAndPort;
    }

    public int getTransportProtocol() {
        return transportProtocol;
    }

    public void setTransportProtocol(int transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public String getTrapV1Community() {
        return trapV1Community;
    }

    public void setTrapV1Community(String trapV1Community) {
        this.trapV1Community = trapV1Community;
    }

    public int getTrapV3NumberOfRetries() {
        return trapV3NumberOfRetries;
    }

    public void setTrapV3NumberOfRetries(int trapV3NumberOfRetries) {
        this.trapV3NumberOfRetries = trapV3NumberOfRetries;
    }

    public long getTrapV3TimeOutInMillis() {
        return trapV3TimeOutInMillis;
    }

    public void setTrapV3TimeOutInMillis(long trapV3TimeOutInMillis) {
        this.trapV3TimeOutInMillis = trapV3TimeOutInMillis;
    }

    @Override
    public String toString() {
        return "SnmpAgentSettings [timerPeriod=" + timerPeriod + ", snmpVersion=" + snmpVersion
                + ", nmsAddressAndPort=" + nmsAddressAndPort + ", transportProtocol=" + transportProtocol
                + ", targetAddress=" + targetAddress + ", trapV1Community=" + trapV1Community
                + ", trapV3NumberOfRetries=" + trapV3NumberOfRetries + ", trapV3TimeOutInMillis="
                + trapV3TimeOutInMillis + "]";
    }
}

package obvatia.reportserver;

/**
 * The report server's manager, handed in by the host to the SNMP agent. States: 2 running, 0 and
 * 1 stopped, 3 initializing.
 */
public interface IReportServerMgr {

    void startServer() throws Exception;

    void stopServer() throws Exception;

    /**
     * Codes follow the type comment above; SnmpUtilsReportServer maps any other value, including
     * -1, to not available.
     */
    int getServerState() throws Exception;

    String getHostNameFromPropertiesFile() throws Exception;

    int getPortNumber() throws Exception;

    /**
     * SnmpUtilsReportServer sends -1 from here as 2.
     */
    int getSelfTestStatus() throws Exception;

    /** @return the maximum and the in-use number of pool connections */
    int[] getConnectionPoolInformation() throws Exception;
}

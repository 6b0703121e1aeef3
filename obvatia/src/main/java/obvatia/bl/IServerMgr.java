package obvatia.bl;

/**
 * The application server's manager, handed in by the host to the SNMP agent. States: 0 running,
 * 1 and 2 stopped, 3 initializing.
 */
public interface IServerMgr {

    void startServer() throws Exception;

    void stopServer() throws Exception;

    /**
     * Returns one of the state codes listed above.
     */
    int getServerState() throws Exception;

    String getAppServerName() throws Exception;

    int getAppServerPortNumber() throws Exception;

    ServerVersion getServerVer() throws Exception;

    long getNoOfUsersConnected() throws Exception;

    int getSelfTestStatus() throws Exception;

    /** @return the maximum and the in-use number of pool connections */
    int[] getConnectionPoolInformation() throws Exception;
}

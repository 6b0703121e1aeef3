package obvatia.util;

/**
 * A web application that the SNMP agent monitors and the NMS starts or stops; its states follow
 * the application server's codes (0 running, 1 and 2 stopped, 3 initializing).
 */
public interface IAbsSnmpEnabledServlet {

    void logInToAppServer() throws Exception;

    void logOutFromAppServer() throws Exception;

    /**
     * Returns one of the state codes in the interface comment.
     */
    int getState() throws Exception;

    String getWebServerName() throws Exception;

    int getSelfTestStatus() throws Exception;
}

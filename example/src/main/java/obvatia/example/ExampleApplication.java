/*
 * Answers the monitoring interfaces with fixed values except for one state field. The constructor
 * fixes which code means running and which means stopped, and the object starts out running.
 * startServer and stopServer print a line and set that field, and logInToAppServer and
 * logOutFromAppServer go through them. getServerState and getState both return the field, so the
 * application-server view and the servlet view always agree.
 */
package obvatia.example;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerVersion;
import obvatia.reportserver.IReportServerMgr;
import obvatia.util.IAbsSnmpEnabledServlet;

/**
 * The host's monitored application, kept in memory: an application server, a report server or a
 * web application, each with its own running and stopped state codes.
 */
public class ExampleApplication implements IServerMgr, IReportServerMgr, IAbsSnmpEnabledServlet {

    private final int runningState;
    private final int stoppedState;
    private int state;

    public ExampleApplication(int runningState, int stoppedState) {
        this.runningState = runningState;
        this.stoppedState = stoppedState;
        // Starts running, so an agent that polls before any start call still reads the running
        // code.
        this.state = runningState;
    }

    @Override
    public void startServer() {
        System.out.println("Application started");
        state = runningState;
    }

    @Override
    public void stopServer() {
        System.out.println("Application stopped");
        state = stoppedState;
    }

    @Override
    public int getServerState() {
        return state;
    }

    @Override
    public String getAppServerName() {
        return "localhost";
    }

    @Override
    public int getAppServerPortNumber() {
        return 8081;
    }

    @Override
    public ServerVersion getServerVer() {
        return new ServerVersion("5.2", "3");
    }

    @Override
    public long getNoOfUsersConnected() {
        return 2;
    }

    @Override
    public int getSelfTestStatus() {
        return 0;
    }

    @Override
    public int[] getConnectionPoolInformation() {
        // Two values in IServerMgr's order: the pool's maximum (10), then the connections in use
        // (1); a new array on each call.
        return new int[] { 10, 1 };
    }

    @Override
    public String getHostNameFromPropertiesFile() {
        return getAppServerName();
    }

    @Override
    public int getPortNumber() {
        return 8082;
    }

    @Override
    public void logInToAppServer() {
        startServer();
    }

    @Override
    public void logOutFromAppServer() {
        stopServer();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getWebServerName() {
        return "localhost:8080";
    }
}

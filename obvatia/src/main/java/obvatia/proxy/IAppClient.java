package obvatia.proxy;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ServerConfiguration;

import java.util.List;

/**
 * The program that talks to the application server: it handles and logs the exceptions of the
 * shared code.
 */
public interface IAppClient {

    /**
     * Declared to throw ServerArchipelException, which every caller has to catch or pass on.
     */
    void fillAndCheckVersion() throws ServerArchipelException;

    void handleException(Exception e, boolean logOnly, boolean exitOnFinally);

    void handleWithLogOnly(Exception e, String message);

    List<ServerConfiguration> getAvailableServerConfigurations();

    void setAvailableServerConfigurations(List<ServerConfiguration> serverConfigurations);

    String getClientVersion();

    void addToLog(String message);
}

package obvatia.x.util;

import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppClient;
import obvatia.util.ServerConfiguration;

import java.util.List;

/***
 * Minimal application client that only logs; it reports no client version.
 *
 */
public class AppClient implements IAppClient {

    private final transient WebClientLogger logger = new WebClientLogger();

    private List<ServerConfiguration> availableServerConfigurations;

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely the first time getInstance()
     * runs.
     */
    private static class InstanceHolder{
        private static final AppClient INSTANCE = new AppClient();
    }

    private AppClient(){}

    public static AppClient getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * No version check is done.
     *
     * @throws ServerArchipelException
     */
    @Override
    public void fillAndCheckVersion() throws ServerArchipelException {
        //EMPTY METHOD
    }

    /**
     * Logs the exception.
     * @param e exception object;
     * @param logOnly not used in this class;
     * @param exitOnFinally not used in this class;
     */
    @Override
    public void handleException(Exception e, boolean logOnly, boolean exitOnFinally) {
        logger.error(e);
    }

    /**
     * The message argument is ignored; only the exception goes to the log.
     */
    @Override
    public void handleWithLogOnly(Exception e, String message) {
        logger.error(e);
    }

    @Override
    public List<ServerConfiguration> getAvailableServerConfigurations() {
        // Returns whatever list was last set, or null if the setter was never called; the list is
        // shared, not copied.
        return availableServerConfigurations;
    }

    @Override
    public void setAvailableServerConfigurations(List<ServerConfiguration> serverConfigurations) {
        this.availableServerConfigurations = serverConfigurations;
    }

    @Override
    public String getClientVersion() {
        // Callers must handle null, because this client never reports a version.
        return null;
    }

    /**
     * Add message into log file
     * @param message message
     */
    @Override
    public void addToLog(String message) {
        logger.info(message);
    }
}

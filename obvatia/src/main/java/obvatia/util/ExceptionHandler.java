package obvatia.util;

import obvatia.proxy.IAppClient;

/**
 * Hands the shared code's exceptions to the program's IAppClient, which the program registers.
 */
public class ExceptionHandler {

    private static IAppClient appClient;

    public static void setAppClient(IAppClient client) {
        appClient = client;
    }

    /**
     * setAppClient must be called first; until then this throws NullPointerException.
     */
    public static void handleWithLogOnly(Exception e, String message) {
        appClient.handleWithLogOnly(e, message);
    }
}

package obvatia.exceptions;

/**
 * An unexpected problem on the application server.
 */
public class ServerArchipelException extends Exception {

    /**
     * Keeps the message only, with no cause.
     */
    public ServerArchipelException(String message) {
        super(message);
    }
}

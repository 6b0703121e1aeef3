package obvatia.proxy;

/**
 * The application server can't be reached.
 */
public class AppServerNotFoundException extends Exception {

    /**
     * Takes only a message; no cause can be chained through this constructor.
     */
    public AppServerNotFoundException(String message) {
        super(message);
    }
}

package obvatia.newprintingengine.exceptions;

/**
 * The report server did not answer in time.
 */
public class ReportServerTimeoutException extends Exception {

    /**
     * Takes only a message; no cause can be chained through this constructor.
     */
    public ReportServerTimeoutException(String message) {
        super(message);
    }
}

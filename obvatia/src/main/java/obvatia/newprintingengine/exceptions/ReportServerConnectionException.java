package obvatia.newprintingengine.exceptions;

/**
 * The connection to the report server failed.
 */
public class ReportServerConnectionException extends Exception {

    /**
     * Takes only a message; no cause can be chained through this constructor.
     */
    public ReportServerConnectionException(String message) {
        super(message);
    }
}

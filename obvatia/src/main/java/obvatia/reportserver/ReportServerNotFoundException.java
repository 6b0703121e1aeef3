package obvatia.reportserver;

/**
 * The report server can't be found.
 */
public class ReportServerNotFoundException extends Exception {

    /**
     * Takes only a message; no cause can be chained through this constructor.
     */
    public ReportServerNotFoundException(String message) {
        super(message);
    }
}

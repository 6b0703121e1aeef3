/*
 * Wraps one log4j logger named WebClientX; the single-argument error logs a Throwable with its own
 * message as the text plus its stack trace, and any other object as the message itself.
 */
package obvatia.x.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The web client's log.
 */
public class WebClientLogger {

    private final Logger logger = LogManager.getLogger("WebClientX");

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(Object message) {
        if (message instanceof Throwable) {
            logger.error(((Throwable) message).getMessage(), (Throwable) message);
        } else {
            logger.error(message);
        }
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}

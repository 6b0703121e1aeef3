package obvatia.util;

/**
 * Thrown when a second instance of a singleton is created, or its creation arguments are wrong.
 */
public class SingletonException extends Exception {

    /**
     * Checked, so every caller must catch or declare it.
     */
    public SingletonException(String message) {
        super(message);
    }
}

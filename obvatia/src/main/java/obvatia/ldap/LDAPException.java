package obvatia.ldap;

/**
 * A failure of the directory rather than of the user's input: no bound context, or the connection lost.
 */
public class LDAPException extends Exception {

    public LDAPException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying NamingException as the cause.
     */
    public LDAPException(String message, Throwable cause) {
        super(message, cause);
    }
}

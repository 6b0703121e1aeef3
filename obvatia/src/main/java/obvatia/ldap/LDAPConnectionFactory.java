/*
 * Hands out a new LDAPConnection on every call and keeps no state of its own.
 */
package obvatia.ldap;

public class LDAPConnectionFactory {

    public LDAPConnection getLDAPConnection() {
        return new LDAPConnection();
    }
}

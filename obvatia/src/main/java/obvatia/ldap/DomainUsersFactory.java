/*
 * Hands out a new DomainUsers on every call and keeps no state of its own.
 */
package obvatia.ldap;

public class DomainUsersFactory {

    public DomainUsers getDomainUsers() {
        return new DomainUsers();
    }
}

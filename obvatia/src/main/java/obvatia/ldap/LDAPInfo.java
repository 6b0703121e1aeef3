package obvatia.ldap;

import obvatia.bl.ldap.LDAPSettings;

import javax.naming.ldap.LdapContext;

/**
 * The LDAP settings in use and the context bound with them, shared by the domain logins.
 */
public class LDAPInfo {

    /**
     * Created eagerly, so getInstance never returns null; the settings and context start null.
     */
    private static final LDAPInfo instance = new LDAPInfo();
    private LDAPSettings ldapSettings;
    /**
     * Null until a bound context is stored, and DomainUsers refuses to search while it is null.
     */
    private LdapContext ldapContext;

    public static LDAPInfo getInstance() {
        return instance;
    }

    public LDAPSettings getLdapSettings() {
        return ldapSettings;
    }

    public void setLdapSettings(LDAPSettings ldapSettings) {
        this.ldapSettings = ldapSettings;
    }

    public LdapContext getLdapContext() {
        return ldapContext;
    }

    public void setLdapContext(LdapContext ldapContext) {
        this.ldapContext = ldapContext;
    }
}

package obvatia.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Simple binds to an LDAP server.
 */
public class LDAPConnection {

    /**
     * Binds at ldap://hostAndPort as fqDomainName when one is given (a full DN), else as
     * rdnAttribute=user,domain.
     *
     * @throws javax.naming.AuthenticationException for wrong credentials
     */
    public LdapContext authenticate(String hostAndPort, String user, String password, String rdnAttribute,
            String fqDomainName, String domain) throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + hostAndPort);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        // Without fqDomainName, e.g. uid, jdoe and dc=example,dc=com give
        // uid=jdoe,dc=example,dc=com.
        env.put(Context.SECURITY_PRINCIPAL, (fqDomainName != null) ? fqDomainName : rdnAttribute + "=" + user + "," + domain);
        env.put(Context.SECURITY_CREDENTIALS, password);
        // The bind happens here and a failed bind throws. The caller owns the returned context,
        // which keeps its connection until closed.
        return new InitialLdapContext(env, null);
    }
}

/*
 * Tests LDAP binding and domain-user lookup against an in-memory UnboundID directory that is
 * started once for the class. Both tests share that directory. The second test also sets
 * LDAPInfo's singleton settings and context, which stay set for any later code in the same JVM.
 */
package obvatia.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.ldap.LDAPSettings;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DomainLdapTest {

    static final String PEOPLE = "ou=people,dc=example,dc=com";
    static InMemoryDirectoryServer ldap;
    static String hostAndPort;

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the system choose a free port, which is read back into hostAndPort once the
        // directory is listening.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
        // The single user entry, with uid, common name and password, that the binds and successful
        // lookups use.
        ldap.add("dn: uid=jdoe," + PEOPLE, "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe", "sn: Doe",
                "userPassword: secret");
        ldap.startListening();
        hostAndPort = "127.0.0.1:" + ldap.getListenPort();
    }

    @AfterAll
    static void stopDirectory() {
        // Passing true also closes any open client connections.
        ldap.shutDown(true);
    }

    private LDAPSettings settings(String rdnAttribute) {
        LDAPSettings settings = new LDAPSettings();
        settings.setDomain(PEOPLE);
        settings.setRdnAttribute(rdnAttribute);
        return settings;
    }

    @Test
    void bindsByRdnOrFullNameAndRefusesAWrongPassword() throws Exception {
        LDAPConnection connection = new LDAPConnectionFactory().getLDAPConnection();
        // The upper-case uid still binds because the directory compares uid without regard to
        // case. When a full DN is given, the test expects the user-name argument to be ignored.
        assertNotNull(connection.authenticate(hostAndPort, "JDOE", "secret", "uid", null, PEOPLE));
        assertNotNull(connection.authenticate(hostAndPort, "ignored", "secret", "cn", "uid=jdoe," + PEOPLE, PEOPLE));
        assertThrows(AuthenticationException.class,
                () -> connection.authenticate(hostAndPort, "jdoe", "wrong", "uid", null, PEOPLE));
    }

    @Test
    void looksDomainUsersUpWithTheBoundContext() throws Exception {
        LDAPInfo.getInstance().setLdapSettings(settings("uid"));
        LDAPInfo.getInstance().setLdapContext(null);
        DomainUsers users = new DomainUsersFactory().getDomainUsers();
        // Without a bound context, verification is expected to fail with LDAPException.
        assertThrows(LDAPException.class, () -> users.verifyDomainUser("JDOE"));

        LDAPInfo.getInstance().setLdapContext(new LDAPConnectionFactory().getLDAPConnection()
                .authenticate(hostAndPort, "jdoe", "secret", "uid", null, PEOPLE));
        users.verifyDomainUser("JDOE");
        assertThrows(NameNotFoundException.class, () -> users.verifyDomainUser("nobody"));
        // A filter wildcard given as the user name is expected to find nobody rather than match
        // every entry.
        assertThrows(NameNotFoundException.class, () -> users.verifyDomainUser("*"));
        assertEquals("uid=jdoe," + PEOPLE, users.getFqDomainName(PEOPLE, "JDOE").toString());

        // After the RDN attribute switches to cn, the common name read back must resolve to the
        // same full DN.
        LDAPInfo.getInstance().setLdapSettings(settings("cn"));
        Object cn = users.getObjectFromLDAP(PEOPLE, "cn", "(&(objectclass=Person)(uid=jdoe))");
        assertEquals("John Doe", cn);
        assertEquals("uid=jdoe," + PEOPLE, users.getFqDomainName(PEOPLE, cn.toString()).toString());
        // Stopping the directory while the bound context is still held must surface as
        // LDAPException; the directory then resumes listening.
        ldap.shutDown(true);
        assertThrows(LDAPException.class, () -> users.verifyDomainUser("John Doe"));
        ldap.startListening();
    }
}

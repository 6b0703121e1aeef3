package obvatia.proxy;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.util.ServerConfiguration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the application server, which can't be had: the web client's proxy to it, with
 * its managers kept in memory. Its system users, LDAP module flag, LDAP settings and server
 * configuration come from the properties file that the system property {@value #DATA_FILE_PROPERTY}
 * names. As a licence stand-in it never grants more than READ_ONLY.
 */
public class WebClientProxyAppServer {

    public static final String DATA_FILE_PROPERTY = "obvatia.appserver.data";

    private final IAppClient appClient;
    private final Properties data = new Properties();
    /** system users by upper-case name */
    private final Map<String, SysUserProfile> users = new LinkedHashMap<>();
    private final AuthenticationMgr authenticationMgr = new AuthenticationMgr();
    private final ApplicationAccessMgr applicationAccessMgr = new ApplicationAccessMgr();

    public WebClientProxyAppServer(IAppClient appClient) {
        this.appClient = appClient;
        try (InputStream in = new FileInputStream(System.getProperty(DATA_FILE_PROPERTY))) {
            data.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Application server data file not read", e);
        }
        for (String name : data.getProperty("users", "").split(",")) {
            if (!name.isBlank()) {
                SysUserProfile user = new SysUserProfile();
                user.setID(Long.parseLong(data.getProperty("user." + name + ".id")));
                user.setName(name.trim());
                user.setPassword(data.getProperty("user." + name + ".password"));
                users.put(user.getName().toUpperCase(), user);
            }
        }
    }

    public AuthenticationMgr getAuthenticationMgr() {
        return authenticationMgr;
    }

    public ApplicationAccessMgr getApplicationAccessMgr() {
        return applicationAccessMgr;
    }

    public ServerConfiguration getAppServer() {
        return new ServerConfiguration(data.getProperty("appserver.hostname"),
                Integer.parseInt(data.getProperty("appserver.port")));
    }

    public String getSysUserName(long id) {
        return users.values().stream().filter(u -> u.getID() == id).map(SysUserProfile::getName).findFirst()
                .orElse(null);
    }

    /** The licence's access mode of a dialog: this stand-in grants READ_ONLY, never more. */
    public String getAccessMode(String dialogCode) {
        return "READ_ONLY";
    }

    public class AuthenticationMgr {

        public boolean isLDAPModule() {
            return Boolean.parseBoolean(data.getProperty("ldap.module"));
        }

        /** @param name the configuration's name, or null for every one; the stand-in holds one */
        public List<LDAPSettings> getLDAPSettings(String name) {
            List<LDAPSettings> list = new ArrayList<>();
            if (data.getProperty("ldap.hostname") != null) {
                LDAPSettings settings = new LDAPSettings();
                settings.setHostname(data.getProperty("ldap.hostname"));
                settings.setPortnumber(Integer.parseInt(data.getProperty("ldap.portnumber")));
                settings.setBindUsername(data.getProperty("ldap.bindUsername"));
                settings.setBindPassword(data.getProperty("ldap.bindPassword"));
                settings.setRdnAttribute(data.getProperty("ldap.rdnAttribute"));
                settings.setFqDomainName(data.getProperty("ldap.fqDomainName"));
                settings.setDomain(data.getProperty("ldap.domain"));
                settings.setLoginType(Integer.parseInt(data.getProperty("ldap.loginType")));
                settings.setLDAPType(Integer.parseInt(data.getProperty("ldap.LDAPType")));
                list.add(settings);
            }
            return list;
        }

        /** @return the user's failed logins, or -1 when no system user has that name */
        public int getIncorrectLoginsSincePwChange(String name) {
            SysUserProfile user = users.get(name.toUpperCase());
            return (user == null) ? -1 : user.getIncorrectLoginsSincePwChange();
        }

        public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String name) {
            return users.get(name.toUpperCase());
        }

        public void resetIncorrectLogins(long id) {
            users.values().stream().filter(u -> u.getID() == id).forEach(u -> u.setIncorrectLoginsSincePwChange(0));
        }

        public void increaseFailedLogins(String name) {
            SysUserProfile user = users.get(name.toUpperCase());
            user.setIncorrectLoginsSincePwChange(user.getIncorrectLoginsSincePwChange() + 1);
        }
    }

    public class ApplicationAccessMgr {

        private final Map<String, SystemUserWebGridSettings> gridSettings = new HashMap<>();

        public SystemUserWebGridSettings getSavedSystemUserGridSettings(String component) {
            return gridSettings.get(component);
        }

        public void saveSystemUserWebGridSettings(SystemUserWebGridSettings settings) {
            gridSettings.put(settings.getComponent(), settings);
        }
    }
}

/*
 * Carries one LDAP server's configuration as plain mutable properties with an ID from
 * PersistentObject: host and port, bind user and password, RDN attribute, full DN, domain, and two
 * integer codes for login type and LDAP type. LDAPInfo holds the settings in use. DomainUsers
 * reads the domain and RDN attribute from them to build searches such as (rdnAttribute=name) under
 * the domain. LDAPConnection takes the same kind of values to form its bind principal. No setter
 * checks its value, so ports and type codes are whatever the caller stores.
 */
package obvatia.bl.ldap;

import obvatia.bl.PersistentObject;

/**
 * An LDAP server configuration for domain login. Login type 1 is the product's own (ABS) login;
 * LDAP type 2 looks the user's DN up before the bind.
 */
public class LDAPSettings extends PersistentObject {

    private String hostname;
    private int portnumber;
    private String bindUsername;
    private String bindPassword;
    private String rdnAttribute;
    private String fqDomainName;
    private String domain;
    private int loginType;
    private int LDAPType;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPortnumber() {
        return portnumber;
    }

    public void setPortnumber(int portnumber) {
        this.portnumber = portnumber;
    }

    public String getBindUsername() {
        return bindUsername;
    }

    public void setBindUsername(String bindUsername) {
        this.bindUsername = bindUsername;
    }

    public String getBindPassword() {
        return bindPassword;
    }

    public void setBindPassword(String bindPassword) {
        this.bindPassword = bindPassword;
    }

    public String getRdnAttribute() {
        return rdnAttribute;
    }

    public void setRdnAttribute(String rdnAttribute) {
        this.rdnAttribute = rdnAttribute;
    }

    public String getFqDomainName() {
        return fqDomainName;
    }

    public void setFqDomainName(String fqDomainName) {
        this.fqDomainName = fqDomainName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLDAPType() {
        return LDAPType;
    }

    public void setLDAPType(int LDAPType) {
        this.LDAPType = LDAPType;
    }
}

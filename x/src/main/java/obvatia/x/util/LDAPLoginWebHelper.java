/*
 * Runs the domain (LDAP) login for the login page. The constructor loads the first LDAP settings
 * from the app server, binds with the stored bind credentials and builds the page title. Each
 * attempt then goes through hasValidUserPassLDAP, which checks the user against LDAP and fetches
 * the matching system user, exposing its name, password and profile through getters. Failed
 * attempts raise numberOfRetries, and at three the helper switches to ABS login. Settings and LDAP
 * contexts live in the LDAPInfo singleton, so a bind failure sets login type 1 on the shared
 * settings object.
 */
package obvatia.x.util;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ldap.DomainUsersFactory;
import obvatia.ldap.LDAPConnectionFactory;
import obvatia.ldap.LDAPException;
import obvatia.ldap.LDAPInfo;
import obvatia.proxy.WebClientProxyAppServer;
import obvatia.tls.SslContextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

/***
 * Helper that handles the LDAP / domain login for the login page
 *
 */
public class LDAPLoginWebHelper implements Serializable {

    /**
     * Component id that the warning, info and error messages are attached to.
     */
    private static final String LOGIN_FORM = "loginForm";
    /**
     * logger in which exceptions' reports are added
     */
    private static final WebClientLogger logger = new WebClientLogger();
    /**
     * Bridge to connect with app server
     */
    private WebClientProxyAppServer proxy;
    /**
     * Used only for the page title translations. Error messages always come from
     * "WebClientX_General_Res".
     */
    private String bundleName;
    /**
     * This field is checked to know whether at login we encounter an unexpected domain exception
     */
    private boolean unexpectedDomainException;
    /**
     * Set when a domain login fails with anything other than LDAPException. displayGrowlMessages
     * shows it and clears it.
     */
    private boolean invalidDomainLogin;
    /**
     * First entry returned by the app server. It stays null when the LDAP module is off or no
     * settings exist, and isABSLogin then returns true.
     */
    private LDAPSettings ldapSetting;
    private String titleBasedOnLoginMode;
    /**
     * Failed domain attempts in this helper. Once it reaches 3, isABSLogin returns true.
     */
    private int numberOfRetries;
    /**
     * Holds "FAILEDLOGINNEEDSCAPTCHA" or "MAXRETRIESREACHED" for the caller, or whatever the
     * caller set.
     */
    private String exceptionCaptcha;
    private String domainLoginName;
    /**
     * Cleared after failures and replaced by the system user's name on success, so it can differ
     * from domainLoginName.
     */
    private String loginName;
    private String password;
    private SysUserProfile sysUser;
    /**
     * Limit compared with the server's incorrect-login count. A value of 0 or less turns off both
     * captcha checks.
     */
    private int maxRetries;

    public  LDAPLoginWebHelper(){
        // Leaves proxy and settings unset. Only the three-argument constructor produces a helper
        // whose login methods can run.
        logger.error(getClass() + " is wrong initialized.");
    }


    /**
     * @param proxy is the communication bridge between WebUI and App Server
     * @param bundleName the bundle  where is located the translation of error messages
     * @param maxRetries the number of retries that a user is allowed to authenticate
     *
     * @throws ServerArchipelException
     */
    public LDAPLoginWebHelper(WebClientProxyAppServer proxy, String bundleName, int maxRetries) throws ServerArchipelException {
        this.proxy = proxy;
        this.maxRetries = maxRetries;
        // A null bundle falls back to the general resource bundle.
        this.bundleName = bundleName != null ? bundleName : "WebClientX_General_Res";
        // LDAP setup runs during construction, so failed app server calls make the constructor
        // throw ServerArchipelException.
        initLDAP();
    }

    public void initLDAP() throws ServerArchipelException {

        // An empty default leaves ldapSetting null when the LDAP module is off, which means ABS
        // login.
        List<LDAPSettings> ldapSettings = new ArrayList<>();

        if (proxy.getAuthenticationMgr().isLDAPModule()) {
            ldapSettings = proxy.getAuthenticationMgr().getLDAPSettings(null);
        }

        // Runs on every init, whether or not LDAP settings exist, and before the bind below.
        SslContextUtils.updateJRECertificatesList(proxy.getAppServer());

        if (!ldapSettings.isEmpty()) {
            // Only the first settings entry is used, and any others are ignored.
            ldapSetting = ldapSettings.get(0);
            // Must be stored before the bind, because a bind failure changes the login type
            // through LDAPInfo's settings. Without this line it would change earlier settings or
            // hit null.
            LDAPInfo.getInstance().setLdapSettings(ldapSetting);
            String errorMessage = authenticateDomainUserSavedInLDAPSettings(ldapSetting);
            if(errorMessage != null){
                Utils.addWarningMessage("WebClientX_General_Res", errorMessage, LOGIN_FORM);
            }
        }
        // Built after the bind, because a bind failure may have switched to login type 1, which
        // picks the ABS title.
        updateTitleBasedOnLoginMode();
        // Both flags are false on a fresh helper. They can only be set by earlier
        // hasValidUserPassLDAP calls if initLDAP is called again.
        displayGrowlMessages();
    }

    /**
     * Returns null on success, or else the resource key of the error, which initLDAP shows as a
     * warning.
     */
    public static String authenticateDomainUserSavedInLDAPSettings(LDAPSettings ldapSetting) {

        String errorKey = null;

        try {
            LdapContext ctx = new LDAPConnectionFactory()
                    .getLDAPConnection()
                    .authenticate(ldapSetting.getHostname() + ":" + ldapSetting.getPortnumber(),
                            ldapSetting.getBindUsername(),
                            ldapSetting.getBindPassword(),
                            ldapSetting.getRdnAttribute(),
                            ldapSetting.getFqDomainName(),
                            ldapSetting.getDomain());

            // The context is kept in the shared LDAPInfo singleton, where later domain logins
            // reuse it; the one it replaces is closed.
            LdapContext replaced = LDAPInfo.getInstance().getLdapContext();
            LDAPInfo.getInstance().setLdapContext(ctx);
            if (replaced != null) {
                replaced.close();
            }
        } catch (AuthenticationException e) {

            // Wrong bind credentials. This catch must come before the general one, because Java
            // rejects a subclass catch placed after its superclass.
            errorKey = "error.ldap.wrongBindCredential";

            handleException(UtilResources.translate("WebClientX_General_Res", errorKey), e);
        } catch (Exception e) {
            errorKey = "error.ldap.connection";

            handleException(UtilResources.translate("WebClientX_General_Res", errorKey), e);
        }

        return errorKey;
    }

    /**
     * Logs, then sets the shared settings to login type 1, so isABSLogin turns true and the page
     * offers ABS login.
     */
    private static void handleException(String errorMessage, Exception e) {
        obvatia.util.ExceptionHandler.handleWithLogOnly(e, errorMessage);

        // fall back to ABS login (login type 1)
        if (LDAPInfo.getInstance().getLdapSettings().getLoginType() != 1) {
            LDAPInfo.getInstance().getLdapSettings().setLoginType(1);
        }
    }

    /**
     * this method is called to display a growl message for wrong domain user
     */
    private void displayGrowlMessages() {
        // Each flag is cleared once shown, so a warning appears only once per failure.
        if (isUnexpectedDomainException()) {
            Utils.addWarningMessage("WebClientX_General_Res", "error.ldap.unexpectedException", LOGIN_FORM);
            unexpectedDomainException = false;
        }

        if (isInvalidDomainLogin()) {
            Utils.addWarningMessage("WebClientX_General_Res", "error.ldap.msgInvalidDomainLogin", LOGIN_FORM);
            invalidDomainLogin = false;
        }
    }

    public void updateTitleBasedOnLoginMode() {

        // With settings in domain mode the title becomes "<domain title> - <login text>". Without
        // settings it is just "<login text>".
        titleBasedOnLoginMode = "";
        if (ldapSetting != null) {
            titleBasedOnLoginMode = isABSLogin()
                                    ? UtilResources.translate(bundleName, "app.loginpage.ldap.title.abssolute")
                                    : UtilResources.translate(bundleName, "app.loginpage.ldap.title.domain");

            titleBasedOnLoginMode = titleBasedOnLoginMode + " - ";
        }
        titleBasedOnLoginMode = titleBasedOnLoginMode + UtilResources.translate(bundleName, "app.loginpage.txtLogin");
    }

    /**
     * Simple method to check whether the system use ABS LOGIN instead of domain login
     *
     * @return true if ABS login is configured, no LDAP configuration exists, or three domain logins failed
     */
    public boolean isABSLogin() {
        // The retry count reaches 3 either after three failed attempts or through
        // handleChangeToABSLogin.
        return ldapSetting == null
                || ldapSetting.getLoginType() == 1
                || numberOfRetries >= 3;
    }

    /**
     * Verifies the domain credentials against LDAP and loads the matching system user
     *
     * @return true if ABS login is used or the domain login succeeded
     * @throws ServerArchipelException
     */
    public boolean hasValidUserPassLDAP(boolean solvedCaptcha, String loginName, String password) throws ServerArchipelException {
        // In ABS mode there is nothing to verify against LDAP, so the method returns true and
        // leaves the check to the caller.
        if (isABSLogin()) {
            return true;
        }

        this.domainLoginName = loginName;
        this.loginName = loginName;
        // Stays -1 if the lookup itself throws, and handleDomainException then skips raising the
        // server's failure count.
        int incorrectLoginsSincePwChange = -1;
        // Normalized before every server and LDAP call: " abc " becomes "ABC".
        String domainUserName = loginName.trim().toUpperCase();
        try {
            incorrectLoginsSincePwChange = proxy.getAuthenticationMgr().getIncorrectLoginsSincePwChange(domainUserName);
            // -1 from the server means no system user exists, so the helper goes straight to ABS
            // login without counting a retry.
            if(incorrectLoginsSincePwChange == -1){ // systemuser not exists in ampl db
                Utils.addErrorMessage("WebClientX_General_Res", "error.login.pleaseLoginWithSystmeUser", LOGIN_FORM);
                handleChangeToABSLogin();
                return false;
            }
            // An empty password counts as a failed attempt without any LDAP call.
            if (password == null || password.trim().isEmpty()) {
                Utils.addInfoMessage("WebClientX_General_Res", "error.login.password.required", LOGIN_FORM);
                handleDomainException(domainUserName, incorrectLoginsSincePwChange);
                return false;
            }

            // Any exception from this check or from the bind below reaches the catch blocks and
            // counts as a failed attempt.
            new DomainUsersFactory().getDomainUsers().verifyDomainUser(domainUserName);

            authenticateLDAP(domainUserName, password);

            SysUserProfile sysUserDomain = proxy.getAuthenticationMgr().getUserCredentialsForDomainLoginOrSSO(domainUserName);

            if (sysUserDomain == null) { // it should not occur
                logger.info(UtilResources.translate("WebClientX_General_Res", "error.ldap.msgDomainLoginOKNoSystemUser"));

                Utils.addWarningMessage("WebClientX_General_Res", "error.ldap.msgDomainLoginOKNoSystemUser", LOGIN_FORM);
                this.loginName = ""; // reset login name
                this.password = ""; // reset user's password
                handleDomainException(domainUserName, incorrectLoginsSincePwChange);
                return false;
            }

            // Uses the count read before this attempt. With maxRetries 3 and count 3, an unsolved
            // captcha sets "MAXRETRIESREACHED" and returns false without counting a retry.
            if(isMaxRetriesReachedOrFailedLoginNeedsCaptcha(incorrectLoginsSincePwChange, solvedCaptcha)){
                return false;
            }

            // The counter is reset only when it is nonzero, which avoids a server call.
            if (sysUserDomain.getIncorrectLoginsSincePwChange() > 0) {
                proxy.getAuthenticationMgr().resetIncorrectLogins(sysUserDomain.getID());
            }
            // On success the exposed credentials become the system user's stored name and
            // password.
            this.loginName = sysUserDomain.getName();
            this.password = sysUserDomain.getPassword();
            sysUser = sysUserDomain;

        } catch (LDAPException e) {
            // Flags are shown only when initLDAP next calls displayGrowlMessages.
            unexpectedDomainException = true;
            logger.error(UtilResources.translate("WebClientX_General_Res", "error.ldap.unexpectedException"), e);
            handleDomainException(domainUserName, incorrectLoginsSincePwChange);
            return false;
        } catch (Exception e) {
            invalidDomainLogin = true;
            logger.error(UtilResources.translate("WebClientX_General_Res", "error.ldap.msgInvalidDomainLogin"), e);
            handleDomainException(domainUserName, incorrectLoginsSincePwChange);
            return false;
        }
        return true;
    }

    private void handleDomainException(String domainUserName, int incorrectLoginsSincePwChange) throws ServerArchipelException {

        // Each failure adds one. The fields are cleared only at exactly 3, and further failures
        // leave ABS mode on.
        numberOfRetries++;

        // reset login text box after third unsuccessful login try
        if (numberOfRetries == 3) {
            this.loginName = "";
            this.password = "";
        }

        // Counts the failure on the server only for users that exist there.
        if(incorrectLoginsSincePwChange > -1){
            proxy.getAuthenticationMgr().increaseFailedLogins(domainUserName);
            // Uses the count from before this failure: with maxRetries 3 and a count of 3, the
            // next attempt needs a captcha.
            if (incorrectLoginsSincePwChange >= maxRetries && maxRetries > 0) { // fail login to be verified with captcha
                exceptionCaptcha = "FAILEDLOGINNEEDSCAPTCHA";
            }
        }
    }

    public void handleChangeToABSLogin(){
        // Setting the count to 3 matches the threshold in isABSLogin and forces ABS login.
        this.numberOfRetries = 3;
        this.loginName =  "";
        this.password = "";
    }

    private boolean isMaxRetriesReachedOrFailedLoginNeedsCaptcha(int incorrectLoginsSincePwChange,
                                                                 boolean solvedCaptcha){
        if (incorrectLoginsSincePwChange >= maxRetries && maxRetries > 0) {
            if (solvedCaptcha) {
                return false;
            } else {
                exceptionCaptcha = "MAXRETRIESREACHED";
                return true;
            }
        }
        return false;
    }

    private void authenticateLDAP(String username, String password) throws NamingException, LDAPException {

        // Stays null unless LDAP type is 2, so other types bind without a fully qualified domain
        // name.
        String fqDomainName = null;
        if(ldapSetting.getLDAPType() == 2){

            // When the RDN attribute is not UID, the login name is looked up by uid to get the RDN
            // value. Escaping makes characters such as * or ( match literally instead of changing
            // the filter.
            if (!"UID".equalsIgnoreCase(ldapSetting.getRdnAttribute())) {
                username = new DomainUsersFactory().getDomainUsers().getObjectFromLDAP(ldapSetting.getDomain(), ldapSetting.getRdnAttribute(),
                        "(&(objectclass=Person)(uid=" + escapeLdapFilterValue(username) + "))").toString();
            }
            fqDomainName = new DomainUsersFactory().getDomainUsers().getFqDomainName(ldapSetting.getDomain(), username).toString();
        }

        LdapContext ctx = new LDAPConnectionFactory().getLDAPConnection().authenticate(ldapSetting.getHostname() + ":" + ldapSetting.getPortnumber(),
                                                                                       username,
                                                                                       password,
                                                                                       ldapSetting.getRdnAttribute(),
                                                                                       fqDomainName,
                                                                                       ldapSetting.getDomain());
        // The first context stored is kept; a later one is closed.
        if(LDAPInfo.getInstance().getLdapContext() == null){
            // The first context stored is kept, and a newer one is closed. The static bind method
            // replaces instead.
            LDAPInfo.getInstance().setLdapContext(ctx);
        } else {
            ctx.close();
        }
    }

    /**
     * Escapes the special characters of an LDAP search filter value (RFC 4515)
     */
    private static String escapeLdapFilterValue(String value) {
        if (value == null) {
            // Null passes through unchanged.
            return null;
        }
        // Each backslash, *, (, ) and NUL becomes a backslash plus two hex digits: "a*b" becomes
        // "a\2ab".
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public void handleEmptyLoginName() {
        // An empty name counts as a failed domain attempt, except in ABS mode where retries no
        // longer matter.
        if (isABSLogin()) {
            return;
        }
        numberOfRetries++;
    }

    public String getTitleBasedOnLoginMode() {
        return titleBasedOnLoginMode;
    }

    public boolean isInvalidDomainLogin() {
        return invalidDomainLogin;
    }

    public boolean isUnexpectedDomainException() {
        return unexpectedDomainException;
    }

    public void setExceptionCaptcha(String exceptionCaptcha) {
        this.exceptionCaptcha = exceptionCaptcha;
    }

    public String getExceptionCaptcha() {
        return exceptionCaptcha;
    }

    public String getDomainLoginName() {
        return domainLoginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }

    public SysUserProfile getSysUser() {
        return sysUser;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }
}

package obvatia.example;

import obvatia.exceptions.ServerArchipelException;
import obvatia.x.util.LDAPLoginWebHelper;
import obvatia.x.util.Utils;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * The login page's bean: domain login through LDAPLoginWebHelper. A checkbox on the page stands in
 * for the captcha widget, as no captcha service can be had here.
 */
@Named
@ViewScoped
public class LoginBean implements Serializable {

    private LDAPLoginWebHelper helper;
    private String loginName;
    private String password;
    private String userName;
    private boolean captchaAnswered;

    @PostConstruct
    public void init() throws ServerArchipelException {
        // One helper per view, so its login mode and failed attempts last across posts of this
        // page.
        helper = new LDAPLoginWebHelper(Utils.getProxy(), null, 3);
    }

    /**
     * A user is shown only after a domain login: in ABS mode the helper answers true without a check,
     * and the ABS login itself belongs to the application server.
     */
    public void login() throws ServerArchipelException {
        // Cleared first, so a failed attempt never shows the previous user.
        userName = null;
        // the captcha stand-in's answer counts only while the helper asks for the captcha
        boolean solvedCaptcha = captchaAnswered && helper.getExceptionCaptcha() != null;
        // The answer and the helper's captcha request are reset before the check. An answer serves
        // one attempt only, and the helper decides afresh whether to ask again.
        captchaAnswered = false;
        helper.setExceptionCaptcha(null);
        // In ABS mode a true answer from the helper logs nobody in here.
        boolean domainLogin = !helper.isABSLogin();
        if (loginName == null || loginName.isBlank()) {
            // A null or blank name skips the check and ends in initLDAP, like any failure.
            helper.handleEmptyLoginName();
        } else if (helper.hasValidUserPassLDAP(solvedCaptcha, loginName, password) && domainLogin) {
            userName = helper.getSysUser().getName();
            return;
        }
        // shows the failure's message and the login mode now in force
        helper.initLDAP();
    }

    public LDAPLoginWebHelper getHelper() {
        return helper;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isCaptchaAnswered() {
        return captchaAnswered;
    }

    public void setCaptchaAnswered(boolean captchaAnswered) {
        this.captchaAnswered = captchaAnswered;
    }

    public String getUserName() {
        return userName;
    }
}

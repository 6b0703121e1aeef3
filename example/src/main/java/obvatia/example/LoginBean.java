package obvatia.example;

import obvatia.exceptions.ServerArchipelException;
import obvatia.x.util.LDAPLoginWebHelper;
import obvatia.x.util.Utils;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * The login page's bean: domain login through LDAPLoginWebHelper.
 */
@Named
@ViewScoped
public class LoginBean implements Serializable {

    private LDAPLoginWebHelper helper;
    private String loginName;
    private String password;
    private String userName;

    @PostConstruct
    public void init() throws ServerArchipelException {
        helper = new LDAPLoginWebHelper(Utils.getProxy(), null, 3);
    }

    public void login() throws ServerArchipelException {
        userName = null;
        if (loginName == null || loginName.isBlank()) {
            helper.handleEmptyLoginName();
        } else if (helper.hasValidUserPassLDAP(false, loginName, password) && helper.getSysUser() != null) {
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

    public String getUserName() {
        return userName;
    }
}

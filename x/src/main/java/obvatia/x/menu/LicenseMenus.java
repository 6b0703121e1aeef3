package obvatia.x.menu;

import obvatia.x.util.Utils;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;

/**
 * The session's licence check: asks the application server for the dialog's access level.
 */
@SessionScoped
public class LicenseMenus implements ILicenseMenus, Serializable {

    @Override
    public AccessLevel getAccessMode(String dialogCode) {
        // valueOf throws for a string that names no constant, and also for null.
        return AccessLevel.valueOf(Utils.getProxy().getAccessMode(dialogCode));
    }
}

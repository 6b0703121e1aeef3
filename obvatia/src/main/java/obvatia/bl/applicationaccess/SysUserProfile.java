/*
 * Holds a system user's name, password and count of incorrect logins since the last password
 * change, with an ID from PersistentObject. All three are plain mutable properties with no checks.
 * The count starts at 0 and changes only through its setter.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A system user: its name, password and failed logins since its last password change.
 */
public class SysUserProfile extends PersistentObject {

    private String name;
    private String password;
    private int incorrectLoginsSincePwChange;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIncorrectLoginsSincePwChange() {
        return incorrectLoginsSincePwChange;
    }

    public void setIncorrectLoginsSincePwChange(int incorrectLoginsSincePwChange) {
        this.incorrectLoginsSincePwChange = incorrectLoginsSincePwChange;
    }
}

package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

/**
 * A web client table's saved state (its JSON value), by component (the table form's class name).
 */
public class SystemUserWebGridSettings extends PersistentObject {

    /**
     * The table form's class name, which ties the saved state to that form.
     */
    private String component;
    /**
     * JSON text, stored as given; this class doesn't parse it.
     */
    private String value;

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

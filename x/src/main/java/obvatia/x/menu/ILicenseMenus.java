package obvatia.x.menu;

/**
 * The licence's access level of the dialogs.
 */
public interface ILicenseMenus {

    /**
     * GenericForm disables components only when this gives READ_ONLY.
     */
    AccessLevel getAccessMode(String dialogCode);
}

package obvatia.x.menu;

/**
 * What the licence allows on a dialog.
 */
public enum AccessLevel {
    /**
     * LicenseMenus maps server strings to these names with valueOf, so the names must match those
     * strings exactly.
     */
    READ_ONLY,
    READ_WRITE
}

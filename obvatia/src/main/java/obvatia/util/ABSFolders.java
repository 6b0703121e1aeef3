package obvatia.util;

/**
 * The product's folders, set by system properties.
 */
public class ABSFolders {

    public static final String CONFIG_FOLDER_PROPERTY = "obvatia.config.folder";
    private static final ABSFolders instance = new ABSFolders();

    public static ABSFolders getInstance() {
        return instance;
    }

    /**
     * @throws IllegalStateException when no config folder is configured
     */
    public String getConfigFolder() {
        // Read on every call, so a property set later takes effect. The value is returned
        // untrimmed; only a blank value is refused.
        String folder = System.getProperty(CONFIG_FOLDER_PROPERTY);
        if (folder == null || folder.trim().isEmpty()) {
            throw new IllegalStateException("No config folder set in " + CONFIG_FOLDER_PROPERTY);
        }
        return folder;
    }
}

package obvatia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties read from a file by name, with getters that tell a missing mandatory key from a
 * missing optional one.
 */
public class PropertiesChecked extends Properties {

    /**
     * Defaults are consulted when a key is missing from the file; null means there are none.
     */
    public PropertiesChecked(Properties defaults) {
        super(defaults);
    }

    public void load(String fileName) throws IOException {
        try (InputStream in = new FileInputStream(fileName)) {
            // The stream is closed even when reading fails.
            load(in);
        }
    }

    /**
     * @return the trimmed value, or null for a missing optional key
     * @throws IllegalArgumentException for a missing mandatory key
     */
    public String getProperty(String key, boolean mandatory) {
        String value = getProperty(key);
        if (value == null && mandatory) {
            throw new IllegalArgumentException("Missing mandatory property " + key);
        }
        return value == null ? null : value.trim();
    }

    /**
     * @return the value, or -1 for a missing optional key or a value that is not a number
     */
    public long getLongProperty(String key, boolean mandatory) {
        // The value is already trimmed, so " 30 " gives 30. A missing optional key passes null,
        // which parseLong rejects, giving -1; a stored -1 looks the same.
        String value = getProperty(key, mandatory);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            if (mandatory) {
                throw new IllegalArgumentException("Property " + key + " is not a number: " + value);
            }
            return -1;
        }
    }
}

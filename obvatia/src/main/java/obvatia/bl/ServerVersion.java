/*
 * Holds a server version as two final strings, the full version and the patch number.
 */
package obvatia.bl;

public class ServerVersion {

    private final String fullAbsVersion;
    private final String patchNo;

    public ServerVersion(String fullAbsVersion, String patchNo) {
        this.fullAbsVersion = fullAbsVersion;
        this.patchNo = patchNo;
    }

    public String getFullAbsVersion() {
        return fullAbsVersion;
    }

    public String getPatchNo() {
        return patchNo;
    }
}

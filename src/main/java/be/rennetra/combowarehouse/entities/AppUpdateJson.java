package be.rennetra.combowarehouse.entities;

/**
 * Contents of combowarehouse.json on the update host. latestVersionCode is text holding a long.
 */
public class AppUpdateJson {
    private String latestVersion;
    private String latestVersionCode;
    private String url;

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getUrl() {
        return url;
    }
}

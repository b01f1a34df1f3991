package be.rennetra.combowarehouse.utilities.serverdetails;

/**
 * Answer of the server's version endpoint, for example {"version":"2025.10.22.01"}.
 */
public class BuildDetails {
    private String version;

    public String getVersion() {
        return version;
    }
}

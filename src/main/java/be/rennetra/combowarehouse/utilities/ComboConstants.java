package be.rennetra.combowarehouse.utilities;

/**
 * Application-wide constants
 */
public class ComboConstants
{
    /**
     * The URL of the app update
     */
    public static final String APP_UPDATE_URL = "https://apps.example/";
}

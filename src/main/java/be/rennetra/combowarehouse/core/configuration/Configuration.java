package be.rennetra.combowarehouse.core.configuration;

import android.content.Context;
import android.net.Uri;

import be.rennetra.combowarehouse.BuildConfig;
import be.rennetra.combowarehouse.utilities.UserFactory;

/**
 * Sign-in settings of the identity server. The server root and the tenant (realm) are stored by
 * UserFactory.saveKeyCloakUrl and can change at run time, so every getter reads them again.
 */
public class Configuration {
    private static final String CLIENT_ID = "combo-warehouse-app";
    private static final String SCOPE = "openid";
    private static final String REDIRECT_URI = BuildConfig.APPLICATION_ID + ":/oauth2redirect";
    private static final String OPENID_CONNECT_PATH = "/protocol/openid-connect/";

    private final Context mContext;

    private Configuration(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Configuration getInstance(Context context) {
        return new Configuration(context);
    }

    /**
     * The identity server root, or null while none is stored.
     */
    public String getmKeyCloakUrl() {
        return UserFactory.getKeyCloakUrlKey(mContext);
    }

    public String getScope() {
        return SCOPE;
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    public Uri getRedirectUri() {
        return Uri.parse(REDIRECT_URI);
    }

    public Uri getAuthEndpointUri() {
        return getOpenIdConnectUri("auth");
    }

    public Uri getTokenEndpointUri() {
        return getOpenIdConnectUri("token");
    }

    public Uri getEndSessionEndpoint() {
        return getOpenIdConnectUri("logout");
    }

    /**
     * {keyCloakUrl}/realms/{tenant}/protocol/openid-connect/{endpoint}; null while the server
     * root or the tenant is unknown.
     */
    private Uri getOpenIdConnectUri(String endpoint) {
        String keyCloakUrl = getmKeyCloakUrl();
        String tenant = UserFactory.getTenant(mContext);
        if (keyCloakUrl == null || tenant == null) {
            return null;
        }
        while (keyCloakUrl.endsWith("/")) {
            keyCloakUrl = keyCloakUrl.substring(0, keyCloakUrl.length() - 1);
        }
        return Uri.parse(keyCloakUrl + "/realms/" + Uri.encode(tenant) + OPENID_CONNECT_PATH + endpoint);
    }
}

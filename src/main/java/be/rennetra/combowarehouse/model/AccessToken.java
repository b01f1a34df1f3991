/*
 * Gson fills the three tokens from the identity server's JSON by their snake_case names. A field
 * missing from the answer, such as refresh_token, stays null.
 */
package be.rennetra.combowarehouse.model;

import com.google.gson.annotations.SerializedName;

/**
 * Token endpoint answer of the identity server (OAuth2 field names).
 */
public class AccessToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("id_token")
    private String idToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}

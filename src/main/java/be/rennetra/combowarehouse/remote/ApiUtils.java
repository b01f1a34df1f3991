/*
 * Builds ServiceRequest API proxies from Retrofit clients supplied by RetrofitClient for a given
 * base URL. Each variant uses a different client: one with an auth value and an Android context,
 * one with a login code, one with a user, and one for refreshing the token.
 */
package be.rennetra.combowarehouse.remote;

import android.content.Context;

public class ApiUtils {
    public static ServiceRequest getServiceRequest(String baseUrl, String authValue, Context context) {
        return RetrofitClient.getClient(baseUrl, authValue, context).create(ServiceRequest.class);
    }

    public static ServiceRequest getServiceRequest1(String baseUrl, String loginCode) {
        return RetrofitClient.getUnauthenticatedClient(baseUrl, loginCode).create(ServiceRequest.class);
    }

    public static ServiceRequest getServiceRequest2(String baseUrl, String user) {
        return RetrofitClient.getPlainClient(baseUrl, user).create(ServiceRequest.class);
    }

    /**
     * Needs only the base URL; no user is passed.
     */
    public static ServiceRequest getRefreshToken(String baseUrl) {
        return RetrofitClient.getRefreshToken(baseUrl).create(ServiceRequest.class);
    }
}

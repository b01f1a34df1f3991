package be.rennetra.combowarehouse.remote;

import android.content.Context;

/**
 * Each method builds a ServiceRequest from a different RetrofitClient variant; only the first
 * takes a Context.
 */
public class ApiUtils {
    public static ServiceRequest getServiceRequest(String token, String user, Context context) {
        return RetrofitClient.getClient(token, user, context).create(ServiceRequest.class);
    }

    public static ServiceRequest getServiceRequest1(String token, String user) {
        return RetrofitClient.getClient1(token, user).create(ServiceRequest.class);
    }

    public static ServiceRequest getServiceRequest2(String token, String user) {
        return RetrofitClient.getClient2(token, user).create(ServiceRequest.class);
    }

    /**
     * Needs only the token; no user is passed.
     */
    public static ServiceRequest getRefreshToken(String token) {
        return RetrofitClient.getRefreshToken(token).create(ServiceRequest.class);
    }
}

/*
 * Opens HttpURLConnections for AppAuth's requests and accepts only http and https URIs. For https
 * it installs a socket factory from a TLS context whose trust manager accepts every certificate
 * chain, and a host name verifier that accepts every host. The static block builds that context
 * once. If building it fails, the context is null and https connections keep the platform's
 * default checks. A single shared instance is exposed as INSTANCE, since the constructor is
 * private.
 */
package be.rennetra.combowarehouse.controller;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.openid.appauth.connectivity.ConnectionBuilder;

/**
 * Connection builder for AppAuth's own requests (token exchange) that accepts plain http and, for
 * https, any certificate and any host name. For test servers only.
 */
public final class ConnectionBuilderForTesting implements ConnectionBuilder {
    private static final String TAG = ConnectionBuilderForTesting.class.getSimpleName();

    public static final ConnectionBuilderForTesting INSTANCE = new ConnectionBuilderForTesting();

    /**
     * The timeouts are 15000 ms to connect and 10000 ms to read. A stalled server therefore ends
     * in an IOException instead of blocking the request.
     */
    private static final int CONNECTION_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    @SuppressLint("TrustAllX509TrustManager")
    private static final TrustManager[] ANY_CERT_MANAGER = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }
            }
    };

    @SuppressLint("BadHostnameVerifier")
    private static final HostnameVerifier ANY_HOSTNAME_VERIFIER = (hostname, session) -> true;

    private static final SSLContext TRUSTING_CONTEXT;

    static {
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered.
            context.init(null, ANY_CERT_MANAGER, new SecureRandom());
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Unable to create a trust-all SSL context; https uses the default checks", e);
            context = null;
        }
        TRUSTING_CONTEXT = context;
    }

    private ConnectionBuilderForTesting() {
    }

    @NonNull
    @Override
    public HttpURLConnection openConnection(@NonNull Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // Calling equals on the constants also rejects a null scheme without a
        // NullPointerException.
        if (!HTTP.equals(scheme) && !HTTPS.equals(scheme)) {
            throw new IllegalArgumentException("only http and https connections are supported: " + uri);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setConnectTimeout(CONNECTION_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        // Redirects are not followed, so a 3xx reaches AppAuth as the response itself.
        conn.setInstanceFollowRedirects(false);

        // Only https connections get the custom factory; an http connection is returned with just
        // the timeouts and the redirect setting.
        if (conn instanceof HttpsURLConnection && TRUSTING_CONTEXT != null) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            SSLSocketFactory socketFactory = TRUSTING_CONTEXT.getSocketFactory();
            httpsConn.setSSLSocketFactory(socketFactory);
            httpsConn.setHostnameVerifier(ANY_HOSTNAME_VERIFIER);
        }

        return conn;
    }
}

package be.rennetra.combowarehouse.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import be.rennetra.combowarehouse.adapters.InterfaceAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.utilities.TokenAuthenticator;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients. All of them share one Gson: lenient (plain-text answers such as
 * "OK"), fields marked with {@link Exclude} skipped both ways, OrderHeader resolved through
 * InterfaceAdapter, and LocalDateTime written and read as ISO text ("2025-01-31T10:15:00").
 */
public class RetrofitClient {
    private static final String TAG = RetrofitClient.class.getSimpleName();

    /**
     * Base URL used while no server URL is stored. The ".invalid" domain never resolves, so requests
     * built from such a client fail until a real URL is stored and the client is built again.
     */
    private static final String NO_SERVER_URL = "http://unconfigured.invalid/";

    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer ";
    private static final String BASIC = "Basic ";

    /**
     * Unauthenticated client of getUnauthenticatedClient. Callers reset it to null to force a new
     * build; it is also rebuilt whenever another base URL or user is asked for.
     */
    public static Retrofit unauthenticatedRetrofit;
    private static String unauthenticatedRetrofitKey;

    private static final Gson GSON = new GsonBuilder()
            .setLenient()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(OrderHeader.class, new InterfaceAdapter())
            .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter().nullSafe())
            .create();

    /**
     * Client for the warehouse API. authValue is either a complete header value ("Basic ...",
     * "Bearer ...") or a raw access token, which is sent as a Bearer token. When authValue is the
     * stored token of the signed-in user, the stored token is read again for each request, so a
     * token renewed by TokenAuthenticator is used from then on. A 401 answer goes to
     * TokenAuthenticator.
     */
    public static Retrofit getClient(String baseUrl, String authValue, Context context) {
        final Context appContext = context.getApplicationContext();
        final String tokenStoredAtBuild = UserFactory.getUserCredentials(appContext).second;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    String value = authValue;
                    if (value != null && value.equals(tokenStoredAtBuild)) {
                        String currentToken = UserFactory.getUserCredentials(appContext).second;
                        if (currentToken != null) {
                            value = currentToken;
                        }
                    }
                    Request request = chain.request();
                    if (value != null && !value.isEmpty()) {
                        request = request.newBuilder()
                                .header(AUTHORIZATION, toHeaderValue(value))
                                .build();
                    }
                    return chain.proceed(request);
                })
                .authenticator(new TokenAuthenticator(appContext))
                .build();

        return build(baseUrl, client);
    }

    /**
     * Client without authorization, for the app-update host, the authentication info and the
     * password grant of a scanned login code. A non-empty user is the scanned code: it is added to
     * form posts as the field username.
     */
    public static Retrofit getUnauthenticatedClient(String baseUrl, String user) {
        String key = baseUrl + "\n" + user;
        if (unauthenticatedRetrofit == null || !key.equals(unauthenticatedRetrofitKey)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (user != null && !user.isEmpty()) {
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    RequestBody body = request.body();
                    if (body instanceof FormBody) {
                        request = request.newBuilder()
                                .method(request.method(), addCredentials((FormBody) body, user))
                                .build();
                    }
                    return chain.proceed(request);
                });
            }
            unauthenticatedRetrofit = build(baseUrl, builder.build());
            unauthenticatedRetrofitKey = key;
        }
        return unauthenticatedRetrofit;
    }

    /**
     * Plain client without authorization and without cache (user is not used).
     */
    public static Retrofit getPlainClient(String baseUrl, String user) {
        return build(baseUrl, new OkHttpClient.Builder().build());
    }

    /**
     * Plain client for the token refresh. It has no authenticator, because it is called from inside
     * TokenAuthenticator.
     */
    public static Retrofit getRefreshToken(String baseUrl) {
        return build(baseUrl, new OkHttpClient.Builder().build());
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(normalizeBaseUrl(baseUrl))
                .client(client)
                // Callbacks run on the main thread, as Retrofit does by itself only where it detects Dalvik.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build();
    }

    private static String normalizeBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            Log.w(TAG, "No server URL stored yet");
            return NO_SERVER_URL;
        }
        String url = baseUrl.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    private static String toHeaderValue(String authValue) {
        if (authValue.startsWith(BASIC) || authValue.startsWith(BEARER)) {
            return authValue;
        }
        return BEARER + authValue;
    }

    private static FormBody addCredentials(FormBody body, String code) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < body.size(); i++) {
            builder.addEncoded(body.encodedName(i), body.encodedValue(i));
        }
        builder.add("username", code);
        return builder.build();
    }

    /**
     * LocalDateTime as ISO-8601 local date-time text, for example "2025-01-31T10:15:00". Null is
     * handled by nullSafe() where the adapter is registered.
     */
    private static class LocalDateTimeAdapter extends TypeAdapter<LocalDateTime> {
        private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

        @Override
        public void write(JsonWriter out, LocalDateTime value) throws IOException {
            out.value(value.format(FORMATTER));
        }

        @Override
        public LocalDateTime read(JsonReader in) throws IOException {
            String text = in.nextString();
            if (text.isEmpty()) {
                return null;
            }
            try {
                return LocalDateTime.parse(text, FORMATTER);
            } catch (DateTimeParseException e) {
                throw new JsonParseException("Not an ISO local date-time: " + text, e);
            }
        }
    }
}

/*
 * Static helpers that store user settings and sign-in data in three SharedPreferences stores. The
 * default store holds the global base URL, the identity server URL and a global tenant. A per-user
 * file named from the user holds name, first name, URL, tenant and language. One "UserCredentials"
 * file holds the current user id, tokens and a serialized AuthState. Writes use apply, and reads
 * return null for keys never written, except getUserTenant, which falls back from the per-user
 * tenant to the global one.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import be.rennetra.combowarehouse.entities.AuthenticationInfo;

import java.util.Objects;

import net.openid.appauth.AuthState;

import org.json.JSONException;

public class UserFactory {


    /**
     * Keys used inside each per-user file.
     */
    static String urlKey = "url";
    static String usrFirstNameKey = "usrFirstName";
    static String nameKey = "name";


    /**
     * Keys in the default store. tenantKey is also reused inside per-user files and the
     * credentials-independent tenant fallback.
     */
    static String baseUrlKey = "baseUrl";
    static String keyCloakUrlKey = "keyCloakUrl";
    static String tenantKey = "tenant";
    static String languageKey = "language";

    /**
     * The file name is the prefix joined to the user with no separator, so user "u1" maps to
     * "UserPreferenceu1".
     */
    static String userPreferenceKeyPrefix = "UserPreference";
    public static SharedPreferences getUserSharedPreference(Context context, String user) {
        return context.getSharedPreferences(userPreferenceKeyPrefix + user, Context.MODE_PRIVATE);
    }






    /**
     * apply updates the in-memory store at once and writes to disk later, so getBaseUrl sees the
     * new value right away.
     */
    public static void saveBaseUrl(Context context, String baseUrl) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(baseUrlKey, baseUrl);
        editor.apply();
    }


    /**
     * The realm is written to tenantKey. This call and registerUrlAndTenant overwrite each other's
     * tenant.
     */
    public static void saveKeyCloakUrl(Context context, AuthenticationInfo authenticationInfo){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(keyCloakUrlKey,authenticationInfo.getUri() );
        editor.putString(tenantKey,authenticationInfo.getRealm() );
        editor.apply();
    }


    public static String getBaseUrl(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(baseUrlKey, null);
    }



    public static String getKeyCloakUrlKey(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(keyCloakUrlKey, null);
    }
    public static String getTenant(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(tenantKey, null);
    }





    /**
     * The name is both the file key and the stored name value. The URL goes into the per-user file
     * and, through saveBaseUrl, into the global base URL. A null tenant or language throws here,
     * after the base URL was already saved and before the per-user edits are applied.
     */
    public static void registerUser( String name, String usrFirstName, String tenant, String language, String url, Context context) {



        SharedPreferences userPreferences = getUserSharedPreference(context,name);

        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(nameKey, name);
        editor.putString(usrFirstNameKey, usrFirstName);


        editor.putString(urlKey, url);
        saveBaseUrl(context, url);
        // An empty tenant is not stored, so getUserTenant falls back to the global tenant.
        if (!Objects.requireNonNull(tenant).isEmpty()) {
            editor.putString(tenantKey, tenant);
        }


        // An empty language is stored as "en".
        if (!Objects.requireNonNull(language).isEmpty()) {
            editor.putString(languageKey, language);
        }
        else {
            editor.putString(languageKey, "en");
        }
        editor.apply();



    }


    /**
     * Uses the same rule as registerUser: an empty language becomes "en", and a null one throws.
     */
    public static void saveLanguage(String userName, String lang, Context context) {


        SharedPreferences userPreferences = getUserSharedPreference(context,userName);
        SharedPreferences.Editor editor = userPreferences.edit();

        if (!Objects.requireNonNull(lang).isEmpty()) {
            editor.putString(languageKey, lang);
        }
        else {
            editor.putString(languageKey, "en");
        }
        editor.apply();




    }


    public static void registerUrlAndTenant(String url, String tenant, Context context) {

        saveBaseUrl(context, url);
        // Written to the default store, where getTenant reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tenantKey, tenant).apply();
    }


    /**
     * Registration is judged by the presence of the name key, since getSharedPreferences returns
     * an empty store for an unknown user.
     */
    public static boolean isUserAlreadyRegistered(Context context, String user) {
        SharedPreferences userPreferences = getUserSharedPreference(context,user);

        return userPreferences.getString(nameKey, null) != null;
    }


    /**
     * One credentials file serves the whole app, so only one signed-in user is held at a time.
     */
    static String userCredentialsPref = "UserCredentials";

    static String userNameKey = "userNameKey";
    static String userTokenKey = "userToken";
    static String refreshTokenKey = "refreshToken";
    static String credentialsKey = "credentials";
    static String authStateKey = "authState";
    static String idTokenKey = "idToken";

    /**
     * Leaves authState and idToken untouched.
     */
    public static void saveCredentials(Context context, String userName, String userToken, String credentials, String refreshToken) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(userNameKey, userName);
        editor.putString(userTokenKey, userToken);
        editor.putString(credentialsKey, credentials);
        editor.putString(refreshTokenKey,refreshToken);
        editor.apply();

    }


    public static void saveIDToken(Context context,String idToken) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(idTokenKey, idToken);
        editor.apply();

    }

    /**
     * The access token goes under credentialsKey, not userTokenKey, so getUserCredentials sees it
     * but getUserToken does not. The stored refresh token is left as it was.
     */
    public static void saveTokenResponse( Context context,String userName, AuthState authState) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(userNameKey, userName);
        editor.putString(credentialsKey, authState.getAccessToken());
        editor.putString(authStateKey, authState.jsonSerializeString());

        editor.apply();

    }
    /**
     * Same as saveTokenResponse, but also replaces the stored refresh token with the AuthState's
     * one.
     */
    public static void saveUserWithAuthState(Context context, String userName, AuthState authState) {

        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(userNameKey, userName);
        editor.putString(credentialsKey, authState.getAccessToken());
        editor.putString(authStateKey, authState.jsonSerializeString());

        editor.putString(refreshTokenKey, authState.getRefreshToken());

        editor.apply();


    }


    /**
     * Returns a fresh empty AuthState when nothing is stored, so callers never get null. Malformed
     * stored JSON throws JSONException.
     */
    public static AuthState readAuthState(Context context) throws JSONException {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);

        String authStateJsonSerialized = sharedPref.getString(authStateKey, null);
        if (authStateJsonSerialized != null) {
            return AuthState.jsonDeserialize(authStateJsonSerialized);
        }
        return new AuthState();
    }

    /**
     * A state that carries a service configuration is trusted even if its ID token is null. A
     * blank state falls back to the value saved by saveIDToken.
     */
    public static String readIDToken(Context context) throws JSONException {

        AuthState authState = readAuthState(context);
        if (authState != null && authState.getAuthorizationServiceConfiguration() != null){
            return authState.getIdToken();
        }
        else {
            SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);



            return sharedPref.getString(idTokenKey, null);

        }

    }

    /**
     * Clears every key in the credentials file, including authState and idToken. Per-user files
     * and the default store are not touched.
     */
    public static void removeCredentials(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }


    /**
     * The pair is the user id and the access token kept under credentialsKey.
     */
    public static Pair<String, String> getUserCredentials(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        return new Pair<>(sharedPref.getString(userNameKey, null), sharedPref.getString(credentialsKey, null));
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        return sharedPref.getString(userNameKey, null);

    }

    public static String getUserFirstName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        return sharedPref.getString(usrFirstNameKey, null);

    }



    public static String getUserToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        return sharedPref.getString(userTokenKey, null);

    }

    public static String getRefreshToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(userCredentialsPref, Context.MODE_PRIVATE);
        return sharedPref.getString(refreshTokenKey, null);

    }





    /**
     * userName is ignored, so every user gets the last base URL saved by any call.
     */
    public static String getUserComboUrl(Context context, String userName) {
      return getBaseUrl(context);
    }


    /**
     * For example, if the per-user file has no tenant because registerUser got "" and the global
     * tenant is "t1", the result is "t1". A null userId returns null without reading anything.
     */
    public static String getUserTenant(Context context, String userId) {
        if (userId != null) {

            SharedPreferences userPreferences = getUserSharedPreference(context,userId);
            return userPreferences.getString(tenantKey, getTenant(context));
        }
        else {
            return null;
        }

    }



    /**
     * There is no fallback, so this returns null until registerUser, saveLanguage or updateUser
     * set a language.
     */
    public static String getUserLanguage(Context context, String userId) {
        if (userId != null) {
            SharedPreferences userPreferences = getUserSharedPreference(context,userId);
            return userPreferences.getString(languageKey, null);
        }
        else {
            return null;
        }

    }


    /**
     * A null argument leaves that field unchanged. Unlike registerUser, empty strings are stored
     * as they are. A new name replaces both the name and the first name, and a new URL also
     * replaces the global base URL.
     */
    public static void updateUser( Context context, String userToUpdate, String name, String url, String tenant, String language) {

        SharedPreferences userPreferences = getUserSharedPreference(context,userToUpdate);


        SharedPreferences.Editor editor = userPreferences.edit();
        if (name != null) {
            editor.putString(nameKey, name);
            editor.putString(usrFirstNameKey, name);
        }
        if (url != null) {
            editor.putString(urlKey, url);
            saveBaseUrl(context,url);
        }

        if (tenant != null) {
            editor.putString(tenantKey, tenant);
        }
        if (language != null) {
            editor.putString(languageKey, language);

        }
        editor.apply();
    }



}

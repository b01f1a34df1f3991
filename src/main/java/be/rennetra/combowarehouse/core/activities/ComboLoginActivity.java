/*
 * Base activity for the login screens: it checks that a server address is registered, asks the
 * server's whoami endpoint who owns an access token, and on success stores the user's language and
 * credentials and opens the home page. Two validateTokenAndLogin overloads share this flow. One
 * takes an AppAuth AuthState and saves it whole; the other takes separate token strings and saves
 * them one by one, plus the ID token. Both use the inherited progress dialog helpers and hide the
 * dialog on every outcome, showing an alert when the address is missing or the user lookup fails.
 */
package be.rennetra.combowarehouse.core.activities;

import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.configuration.Configuration;
import be.rennetra.combowarehouse.remote.ApiUtils;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.UserFactory;

import java.util.LinkedHashMap;

import net.openid.appauth.AuthState;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ComboLoginActivity extends ComboScannerActivity {


    protected Configuration mConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false when no server address is registered, after showing the register alert and
     * hiding the progress dialog, so callers can simply return; true means UserFactory holds a
     * base URL.
     */
    protected boolean baseUrlCheck() {
        String baseUrl = UserFactory.getBaseUrl(this);

        if (baseUrl == null) {
            ComboDialog.renderAlertDialog(ComboLoginActivity.this, R.string.register,
                    R.string.registerToLogin);
            hideProgressDialog();
            return false;
        }
        return true;
    }

    /**
     * Does not show the progress dialog itself, but hides it on every exit path, including the
     * missing-address case inside baseUrlCheck.
     */
    protected void validateTokenAndLogin(AuthState authState) {

        if (!baseUrlCheck())
            return;

        // The request is authorised with the state's current access token, and whoami answers with
        // a string map that is read below by the keys User and LanguageCode.
        ApiUtils.getServiceRequest(UserFactory.getBaseUrl(ComboLoginActivity.this),
                authState.getAccessToken(), this).whoami().enqueue(new CallbackWithRetry<LinkedHashMap<String, String>>() {
            @Override
            public void onResponse(Call<LinkedHashMap<String, String>> call, Response<LinkedHashMap<String, String>> response) {


                // Only a successful status counts as a valid token; the language is saved for that
                // user before the credentials are stored and the home page is started.
                if (response.isSuccessful()) {
                    hideProgressDialog();
                    LinkedHashMap<String, String> responseJson = response.body();

                    String userName = responseJson.get("User");
                    String language = responseJson.get("LanguageCode");


                    UserFactory.saveLanguage(userName, language, mContext);
                    navigateToHomePage(userName, authState);

                } else {
                    // Unsuccessful replies, such as a rejected token, end with the user fetch
                    // error alert and no navigation.
                    hideProgressDialog();

                    ComboDialog.renderAlertDialog(ComboLoginActivity.this, R.string.validateUser,
                            R.string.userFetchError);
                }
            }

            @Override
            public void onFailure(Call<LinkedHashMap<String, String>> call, Throwable t) {
                // The superclass handler runs first for transport errors, then the dialog is
                // hidden and the same alert shown; the alert call is wrapped so an exception from
                // rendering it is only printed.
                super.onFailure(call, t);
                hideProgressDialog();

                try {
                    ComboDialog.renderAlertDialog(ComboLoginActivity.this, R.string.validateUser,
                            R.string.userFetchError);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the progress dialog itself and repeats the base URL check inline instead of calling
     * baseUrlCheck, with the same alert and early return when no address is registered.
     */
    protected void validateTokenAndLogin(String token, String accessToken, String idToken, String refreshToken) {

        showProgressDialog();
        String baseUrl = UserFactory.getBaseUrl(ComboLoginActivity.this);


        if (baseUrl == null) {
            ComboDialog.renderAlertDialog(ComboLoginActivity.this, R.string.register,
                    R.string.registerToLogin);
            hideProgressDialog();
            return;
        }

        ApiUtils.getServiceRequest(baseUrl, accessToken, this).whoami().enqueue(new CallbackWithRetry<LinkedHashMap<String, String>>() {
            @Override
            public void onResponse(Call<LinkedHashMap<String, String>> call, Response<LinkedHashMap<String, String>> response) {


                if (response.isSuccessful()) {
                    hideProgressDialog();
                    LinkedHashMap<String, String> responseJson = response.body();

                    String userName = responseJson.get("User");
                    String language = responseJson.get("LanguageCode");


                    UserFactory.saveLanguage(userName, language, mContext);
                    navigateToHomePage(userName, token, accessToken, refreshToken);
                    // The ID token is stored only after a successful whoami, after
                    // navigateToHomePage has already saved the other credentials and started the
                    // home page.
                    UserFactory.saveIDToken(mContext, idToken);

                } else {
                    hideProgressDialog();

                    ComboDialog.renderAlertDialog(ComboLoginActivity.this, R.string.validateUser,
                            R.string.userFetchError);
                }
            }

            @Override
            public void onFailure(Call<LinkedHashMap<String, String>> call, Throwable t) {
                super.onFailure(call, t);
                hideProgressDialog();

                ComboDialog.renderAlertDialog(ComboLoginActivity.this, R.string.validateUser,
                        R.string.userFetchError);

            }
        });
    }

    protected void navigateToHomePage(String userName, String token, String accessToken, String refreshToken) {
        Intent homePage = new Intent(ComboLoginActivity.this, MainHomePage.class);
        // Credentials are written through the application context before the home page activity is
        // started.
        UserFactory.saveCredentials(getApplicationContext(), userName,
                token, accessToken, refreshToken);
        startActivity(homePage);
    }

    protected void navigateToHomePage(String userName, AuthState authState) {
        Intent homePage = new Intent(ComboLoginActivity.this, MainHomePage.class);
        // Stores the whole AuthState together with the user name instead of separate token
        // strings.
        UserFactory.saveUserWithAuthState(getApplicationContext(), userName, authState);
        startActivity(homePage);
    }


    /**
     * Registers a new server address while passing back the tenant already stored, so only the URL
     * changes.
     */
    protected void saveConfiguration(String url) {
        UserFactory.registerUrlAndTenant(url, UserFactory.getTenant(mContext), mContext);
    }

}

/*
 * Signs the user in through an OpenID Connect authorization-code flow run by AppAuth. onCreate
 * checks the base URL and asks the warehouse server for the identity server's address and realm.
 * onSuccess stores them, and startAuthorization builds the endpoints from them and opens the login
 * page in a browser. The result comes back through onActivityResult, which updates the shared
 * authState and passes the code to exchangeAuthorizationCode; the token callback then hands that
 * same state to validateTokenAndLogin. authService is created in onCreate, builds the login
 * intent, runs the token request and is disposed in onDestroy.
 */
package be.rennetra.combowarehouse.activities.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboLoginActivity;
import be.rennetra.combowarehouse.core.configuration.Configuration;
import be.rennetra.combowarehouse.entities.AuthenticationInfo;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.Utils;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import retrofit2.Response;

/**
 * Sign-in with the identity server. It asks the warehouse server where the identity server is,
 * stores that, runs the authorization-code flow in the browser, exchanges the code for tokens and
 * then logs in with them (whoami, home page).
 */
public class LoginWarehouseApp extends ComboLoginActivity {
    private static final String TAG = LoginWarehouseApp.class.getSimpleName();

    /**
     * Request code that lets onActivityResult tell the login-page result apart from any other
     * result reaching this activity.
     */
    private static final int RC_AUTH = 100;

    private AuthorizationService authService;
    /**
     * Only startAuthorization sets this from the endpoint configuration. It is updated first with
     * the authorization response and then with the token response, so it holds both when
     * validateTokenAndLogin receives it.
     */
    private AuthState authState;

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_login_warehouse_app);
    }

    @Override
    protected void mapLayout() {
        // The layout only shows the logo.
    }

    @Override
    protected void setValues() {
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.login_button_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authService = Utils.createAuthorizationService(this);

        // The server lookup starts only when baseUrlCheck passes; otherwise the screen stays on
        // the logo and no request is sent.
        if (baseUrlCheck()) {
            ServerRequestUtil.getAuthenticationURL(this, UserFactory.getBaseUrl(this));
        }
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse type, Response response) {
        super.onSuccess(type, response);
        switch (type) {
            case AUTHENTICATION_URI:
                AuthenticationInfo authenticationInfo = (AuthenticationInfo) response.body();
                // The address is stored and the login page opened only when the body, its URI and
                // its realm are all present. Any missing piece shows an error and ends the flow
                // here.
                if (authenticationInfo == null || authenticationInfo.getUri() == null
                        || authenticationInfo.getRealm() == null) {
                    ComboDialog.renderAlertDialog(this, R.string.error, R.string.authenticationUriFetchError);
                    return;
                }
                // Must come before startAuthorization: Configuration reads the stored server root
                // and tenant to build the endpoints, and returns null URIs while either is
                // missing.
                UserFactory.saveKeyCloakUrl(mContext, authenticationInfo);
                startAuthorization();
                break;
        }
    }

    /**
     * Opens the identity server's login page. AppAuth adds state, nonce and a PKCE verifier.
     */
    private void startAuthorization() {
        // A fresh Configuration is taken so that the endpoints reflect the address saved just
        // before.
        mConfiguration = Configuration.getInstance(this);
        // The null argument is the registration endpoint, which this flow does not use; the
        // end-session endpoint is kept for logout.
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                mConfiguration.getAuthEndpointUri(),
                mConfiguration.getTokenEndpointUri(),
                null,
                mConfiguration.getEndSessionEndpoint());
        // A new state is made for each attempt, so a retry does not carry values from an earlier
        // one.
        authState = new AuthState(serviceConfiguration);

        AuthorizationRequest request = new AuthorizationRequest.Builder(
                serviceConfiguration,
                mConfiguration.getClientId(),
                ResponseTypeValues.CODE,
                mConfiguration.getRedirectUri())
                .setScope(mConfiguration.getScope())
                .build();
        try {
            // The result returns to onActivityResult under RC_AUTH. If no activity can handle the
            // intent, only the error dialog is shown.
            startActivityForResult(authService.getAuthorizationRequestIntent(request), RC_AUTH);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No browser for the login page", e);
            ComboDialog.renderAlertDialog(this, R.string.error, R.string.errorTryAgain);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_AUTH) {
            return;
        }
        // Without a data intent both objects stay null and the flow takes the no-code branch
        // below.
        AuthorizationResponse authorizationResponse = data != null ? AuthorizationResponse.fromIntent(data) : null;
        AuthorizationException authorizationException = data != null ? AuthorizationException.fromIntent(data) : null;

        // With no response there is no code to exchange. A cancelled result closes this screen,
        // and any other result shows the user error dialog.
        if (authorizationResponse == null) {
            Log.w(TAG, "Authorization ended without a code", authorizationException);
            if (resultCode == RESULT_CANCELED) {
                // The user left the login page: back to the launch screen.
                finish();
            } else {
                ComboDialog.renderAlertDialog(this, R.string.validateUser, R.string.userFetchError);
            }
            return;
        }

        // authState is null when startAuthorization has not run in this instance, for example
        // after the activity was recreated while the browser was open; a bare state is used then.
        if (authState == null) {
            authState = new AuthState();
        }
        authState.update(authorizationResponse, authorizationException);
        exchangeAuthorizationCode(authorizationResponse);
    }

    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
        // The dialog shown here is hidden in the failure branch below, or by validateTokenAndLogin
        // on success.
        showProgressDialog();
        authService.performTokenRequest(authorizationResponse.createTokenExchangeRequest(),
                (tokenResponse, exception) -> {
                    authState.update(tokenResponse, exception);
                    if (tokenResponse != null) {
                        // Hides the progress dialog on every outcome.
                        validateTokenAndLogin(authState);
                    } else {
                        hideProgressDialog();
                        Log.e(TAG, "Token exchange failed", exception);
                        ComboDialog.renderAlertDialog(LoginWarehouseApp.this, R.string.validateUser,
                                R.string.userFetchError);
                    }
                });
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String code) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authService != null) {
            authService.dispose();
        }
    }
}

/*
 * Answers HTTP authentication challenges for an OkHttp client by refreshing the OAuth access token
 * and retrying the request with it. The stored auth state must be readable, and the refused
 * request must not have used Basic auth. Otherwise the method returns null, which makes OkHttp
 * give up on the challenge. The refresh uses the refresh-token grant and runs synchronously on the
 * calling thread. A good response saves the new access and refresh tokens, while an empty one
 * sends the user back to the launch screen and also gives up.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;
import be.rennetra.combowarehouse.core.configuration.Configuration;
import be.rennetra.combowarehouse.model.AccessToken;
import be.rennetra.combowarehouse.remote.ApiUtils;

import java.io.IOException;

import net.openid.appauth.AuthState;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;

public class TokenAuthenticator implements Authenticator {
    private  static  final String TAG = TokenAuthenticator.class.getSimpleName();
    String token = null;
    private final String tokenRequestRaised = "TOKEN_REQUEST_RAISED";
    Context mContext;

    public TokenAuthenticator(Context _context) {
        mContext = _context;
        // Starts from the second element of the stored credentials pair, and is replaced each time
        // a refresh succeeds.
        token = UserFactory.getUserCredentials(_context).second;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        Utils.createAuthorizationService(mContext);
        AuthState authState = null;
        try {
            // A JSON error leaves the state null, which takes the give-up branch below.
            authState =  UserFactory.readAuthState(mContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A refused Basic login (the settings' connection test) is not a stale token.
        if(authState!= null && !String.valueOf(response.request().header("Authorization")).startsWith("Basic ")) {
            Configuration config = Configuration.getInstance(mContext);
            String userToken = UserFactory.getUserToken(mContext);
            Log.v(TAG,"Refreshing token using user token");
            String url =  config.getmKeyCloakUrl();
            final retrofit2.Response<AccessToken> res = ApiUtils.getRefreshToken(url).getRefreshToken(UserFactory.getTenant(mContext),config.getClientId(),
                    "refresh_token", UserFactory.getRefreshToken(mContext)).execute();

                if(res != null && res.body() != null) {
                    token = res.body().getAccessToken();
                    Log.v(TAG,"Refreshed Token");
                    UserFactory.saveCredentials(mContext, UserFactory.getUserId(mContext), userToken, token, res.body().getRefreshToken());
                } else {
                    launchWarehouse();
                    return null;
                }

            } else {
                return null;
            }
        // header() replaces any existing Authorization value instead of adding a second one.
        return response.request().newBuilder()
                .header("Authorization", "Bearer " + token)
                .build();
        }

    private void launchWarehouse() {
        Intent i = new Intent(mContext, LaunchWarehouseApp.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a context that is not itself an activity,
        // and CLEAR_TOP drops screens above an existing launch screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }
}

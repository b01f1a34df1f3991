/*
 * Receives AppAuth redirect intents: a URI containing "logout" anywhere finishes this activity and
 * those below it sharing its affinity, and any other is passed to AppAuth's response handling. The
 * intent must carry data, or getData throws.
 */
package be.rennetra.combowarehouse.activities.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.openid.appauth.AuthorizationManagementActivity;

public class RedirectUriReceiverActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getAction();

        if (getIntent().getData().toString().contains("logout")) {
            finishAffinity();
        }
        else
            startActivity(AuthorizationManagementActivity.createResponseHandlingIntent(this, getIntent().getData()));

        finish();
    }
}

/*
 * Hosts the settings fragment for the user named in the intent extras and offers a button that
 * tests the saved server settings by logging in. The button opens a credentials dialog, whose test
 * action checks connectivity and input, builds a Basic-auth service for the user's stored server
 * URL and tenant, and sends an asynchronous login. A login answer of "OK" triggers an app version
 * request through ServerRequestUtil. Its VERSION result arrives in onSuccess, which reports that
 * the connection works. Each failing step ends in a toast, and connectivity or input problems
 * reopen the dialog.
 */
package be.rennetra.combowarehouse.activities.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.LoginEntity;
import be.rennetra.combowarehouse.remote.ApiUtils;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.Utils;

import java.util.Objects;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsActivity  extends ComboActivity {

    /**
     * Read from the "userName" extra; it selects whose settings the fragment edits and whose
     * server URL and tenant the test uses.
     */
    private String userName;
    private Button testServerConfiguration;
    /**
     * Built anew for each test in the dialog, then used by doLogin and checkComboVersion, which
     * depend on it having been set first.
     */
    private ServiceRequest userService;

    @Override
    protected void addListeners() {
        testServerConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showUsernamePasswordDialog();
            }
        });
    }

    @Override
    protected void mapLayout() {
        testServerConfiguration  = this.findViewById(R.id.loginTestButton);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.nav_setting);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // requireNonNull throws here if the activity was started without extras, rather than
        // failing later on.
        userName = Objects.requireNonNull(extras).getString("userName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start: after recreation the fragment manager restores the earlier
        // fragment, and adding another would stack a duplicate. The container check skips layouts
        // that lack it. userName must already have been read by getExtras at this point, because
        // it is passed on as the fragment argument.
        if (savedInstanceState == null && findViewById(R.id.fragment_setting_container) != null) {
            Bundle arguments = new Bundle();
            arguments.putString("userName",  userName);
            MainSettingsFragment fragment = new MainSettingsFragment();
            fragment.setArguments(arguments);

            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_setting_container, fragment)
                    .commit();

        }

    }

    /**
     * Builds and shows the credentials dialog. The dialog closes when a button is pressed, so each
     * failed check calls this method again to show a new, empty dialog rather than leave the user
     * with none.
     */
    private void showUsernamePasswordDialog()  {
        View view = LayoutInflater.from(this).inflate(R.layout.login_dialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        final EditText user = view.findViewById(R.id.login_name);
        final EditText pass = view.findViewById(R.id.login_password);

        builder.setTitle(R.string.login_test_button);

        builder.setCancelable(false)
                .setPositiveButton(R.string.testButton,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Utils.hasConnectivity(SettingsActivity.this, false)) {
                            Toast.makeText(SettingsActivity.this, R.string.checkInternet,
                                    Toast.LENGTH_LONG)
                                    .show();
                            showUsernamePasswordDialog();
                            return;
                        }
                        String password = pass.getText().toString();
                        // The typed name is lowercased before use; the match against the
                        // preference user name ignores case anyway, but this lowercased form is
                        // what goes into the credential.
                        String name = user.getText().toString().toLowerCase();
                        Context mContext = getApplicationContext();
                        userSharedPreference =  mContext.getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
                        // The URL and tenant come from the stored settings of the activity's user,
                        // not from the typed name, which validateLogin requires to match that
                        // user.
                        String comboServer = UserFactory.getUserComboUrl(mContext, userName);
                        String tenantCode = UserFactory.getUserTenant(mContext, userName);
                        try {
                            // && stops at the first failure, so the URL and tenant are checked
                            // only after the credentials pass; a failing check has already shown
                            // its own toast before the general one below.
                            if (validateLogin(name, password) && validateTenantUlr(comboServer, tenantCode)) {
                                // The Basic-auth user is the tenant and the name joined by a
                                // hyphen; for example, tenant "T1" and name "alice" give
                                // "T1-alice".
                                String credential = Credentials.basic(tenantCode + "-" + name, password);
                                userService = ApiUtils.getServiceRequest(comboServer,credential,mContext);
                                doLogin();

                            } else {
                                Toast.makeText(SettingsActivity.this, R.string.userNamePasswordRequired, Toast.LENGTH_LONG)
                                        .show();
                                showUsernamePasswordDialog();
                            }
                        } catch (final Exception e)
                        {
                            // Any exception from building the service or starting the call is
                            // shown by its message, and the dialog is not reopened in this case.
                            Toast.makeText(SettingsActivity.this, e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
        user.requestFocus();
    }

    /**
     * Checks, in order, for a non-blank name, a non-blank password, and a name equal to the
     * activity's user name ignoring case; whitespace-only input counts as blank. Each failure
     * shows its own toast and returns false.
     */
    private boolean validateLogin(String userName, String password) {
        if (userName == null || userName.trim().length() == 0) {
            Toast.makeText(this, R.string.userNameRequired, Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        if (password == null || password.trim().length() == 0) {
            Toast.makeText(this, R.string.pwdRequired, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (!(userName.equalsIgnoreCase(this.userName))) {
            Toast.makeText(this, "Entered user name and preference user name not matched", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Requires a non-blank server URL and then a non-blank tenant, with one toast for each
     * failure.
     */
    private boolean validateTenantUlr(String comboServer, String tenantCode) {
        if (comboServer == null || comboServer.trim().length() == 0) {
            Toast.makeText(this, R.string.comboURLCheck, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (tenantCode == null || tenantCode.trim().length() == 0) {
            Toast.makeText(this, R.string.comboTenant, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Treats the action bar's up arrow as back; returning true marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void checkComboVersion() {
        // Passes this activity as both context and listener, so the result comes back through
        // onSuccess.
        ServerRequestUtil.getAppVersion(userService, SettingsActivity.this, SettingsActivity.this, userName);
    }

    private void doLogin() {
        // The call is enqueued, so it runs asynchronously and its outcome arrives only through the
        // callback below.
        Call<String> call = userService.login();

        call.enqueue(new CallbackWithRetry<String>() {

            @Override
            public void onResponse(Call call, retrofit2.Response response) {

                if (response.isSuccessful()) {
                    String loginAnswer = (String) response.body();
                    LoginEntity loginEntity = new LoginEntity();
                    loginEntity.setMessage(loginAnswer);
                    // Only a body of exactly "OK" counts as a valid login; any other successful
                    // body is reported as wrong credentials.
                    if (loginEntity.getMessage().equals("OK")) {
                        checkComboVersion();
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.incorrectUsrPwd, Toast.LENGTH_SHORT).show();
                    }
                }
                else if (response.code() == 401) {
                    Context mContext = getApplicationContext();
                    userSharedPreference =  mContext.getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
                    String comboServer = UserFactory.getUserComboUrl(mContext, userName);
                    if (comboServer.toLowerCase().contains("http:")) {
                        Toast.makeText(SettingsActivity.this, R.string.errorTryWithHttps, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(SettingsActivity.this, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The superclass handler runs first, and then the error message is shown.
                super.onFailure(call,t);
                Toast.makeText(SettingsActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse serverRequestReponse, Response response) {
        // Only the VERSION result gets a response, and reaching it means both the login and the
        // version request succeeded; other results are ignored.
        switch (serverRequestReponse) {
            case VERSION:
                Toast.makeText(SettingsActivity.this, R.string.connectionSuccess, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }
    }
}

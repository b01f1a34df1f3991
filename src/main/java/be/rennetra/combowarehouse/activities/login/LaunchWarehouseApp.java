/*
 * Entry screen where the user supplies the system URL and logs in, and where the app checks for
 * and installs updates. The URL from the text field is trimmed, lowercased, validated and saved.
 * The login button then opens LoginWarehouseApp, while a scanned code instead requests an access
 * token directly and passes the tokens to validateTokenAndLogin. onCreate asks the server for
 * update information. The UPDATECHECK reply stores the download URL and, when the server's version
 * code is higher than the installed one, offers an update fetched by a WorkManager job on API
 * levels above Q or by ServerRequestUtil otherwise. Storage permissions, a language picker and a
 * settings menu entry are handled here as well.
 */
package be.rennetra.combowarehouse.activities.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.user.UserRegistration;
import be.rennetra.combowarehouse.core.activities.ComboLoginActivity;
import be.rennetra.combowarehouse.core.configuration.Configuration;
import be.rennetra.combowarehouse.entities.AppUpdateJson;
import be.rennetra.combowarehouse.model.AccessToken;
import be.rennetra.combowarehouse.remote.ApiUtils;
import be.rennetra.combowarehouse.remote.RetrofitClient;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.UpdateApp;
import be.rennetra.combowarehouse.utilities.UpdateApp11;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.Objects;

import net.openid.appauth.AuthorizationService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class LaunchWarehouseApp extends ComboLoginActivity {
    private Button btnLogin;
    Button changeLanguage;
    private TextView lblVersion;
    private  TextInputEditText etTenantUrlEditText;
    private  TextInputLayout etTenantUrlInputLayout;
    /**
     * Normalized system URL last read from the input field; shared by the button and scan paths
     * and checked by validateTenantUrl.
     */
    private String rComboSystemUrl;


    AuthorizationService authService;

    /**
     * Ties requestPermission to the branch in onRequestPermissionsResult that starts the download.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    private static final String TAG = LaunchWarehouseApp.class.getSimpleName();
    /**
     * Download URL from the last UPDATECHECK reply, used once storage permissions are granted.
     */
    String apkURL = null;

    @Override
    protected void addListeners() {
        btnLogin.setOnClickListener(view -> {
            rComboSystemUrl = Objects.requireNonNull(etTenantUrlEditText.getText()).toString().trim().toLowerCase();
            if (validateTenantUrl()) {
                // The progress dialog stays up until onResume or onDestroy hides it.
                showProgressDialog();
                saveConfiguration(rComboSystemUrl);
                startActivity(new Intent(this, LoginWarehouseApp.class));
            }
        });
        changeLanguage.setOnClickListener(view -> {
            showChangeLanguageDialog();
        });
    }

    @Override
    protected void mapLayout() {
        btnLogin = findViewById(R.id.btnLogin);
        changeLanguage = findViewById(R.id.changeLanguage);

        lblVersion = findViewById(R.id.lblVersion);
        etTenantUrlInputLayout = findViewById(R.id.etTenantUrlInputLayout);
        etTenantUrlEditText = findViewById(R.id.etTenantUrlEditText);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.login_button_text);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_launch_warehouse_app);
    }

    @Override
    protected void setValues() {
        // Prefills the field with the base URL that UserFactory returns, so a returning user can
        // press login directly.
        String defaultUrl = UserFactory.getBaseUrl(mContext);
        etTenantUrlEditText.setText(defaultUrl);
        lblVersion.setText(getVersionName(getApplicationContext()));
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String orderBarcode) {
        // Same normalization and validation as the login button; a scan made while the URL is
        // invalid only marks the field with an error.
        rComboSystemUrl = Objects.requireNonNull(etTenantUrlEditText.getText()).toString().trim().toLowerCase();
        if (validateTenantUrl()) {
            saveConfiguration(rComboSystemUrl);
            this.loginUsingScannedCode(orderBarcode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // With readAgain false, defaults from R.xml.preferences are written only if they were
        // never applied before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        checkForUpdate();

        // Clears the user details and ids held in Utils so nothing from an earlier session is
        // reused after returning to this screen.
        Utils.setUserDetailEntity(null);
        Utils.setUserIds(null);

       checkAppUpdatePermission();
    }

    private void checkAppUpdatePermission () {
        // Above Q, all-files access is granted from a settings screen rather than a runtime
        // dialog, so the user is sent there while the app is not yet an external storage manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Uri uri = Uri.parse("package:rennetra.combowarehouse");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // setData replaces the URI passed to the constructor with one built from the
                    // running package name.
                    intent.setData(Uri.parse(String.format("package:%s", this.getApplicationContext().getPackageName())));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivity(intent);
                }
            }
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 does not match PERMISSION_REQUEST_CODE, so its result does not
            // reach the download branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    private void loginUsingScannedCode(String code) {
        this.mConfiguration = Configuration.getInstance(this);
        String url = mConfiguration.getmKeyCloakUrl();
        // Without a configured token URL the scan is ignored silently.
        if (url == null) {
            return;
        }

        String tenant = UserFactory.getTenant(mContext);

        retrofit2.Call<AccessToken> responseCall;
        // The request is built from the configured URL and the scanned code, with the tenant,
        // client id, the literal "password" and the scope as call arguments.
        responseCall = ApiUtils.getServiceRequest1(url, code)
                .getAccessToken(tenant, mConfiguration.getClientId(),
                        "password", mConfiguration.getScope());
        responseCall.enqueue(new CallbackWithRetry<AccessToken>() {
            @Override
            public void onResponse(
                    @NonNull Call<AccessToken> call,
                    @NonNull Response<AccessToken> response) {
                if (response.isSuccessful()) {
                    // The progress dialog is hidden on both outcomes of the call.
                    hideProgressDialog();
                    AccessToken token = response.body();
                    RetrofitClient.unauthenticatedRetrofit = null;
                    // The scanned code and the access, id and refresh tokens go on to
                    // validateTokenAndLogin.
                    validateTokenAndLogin(code, token.getAccessToken(), token.getIdToken(), token.getRefreshToken());
                } else {
                    hideProgressDialog();
                    ComboDialog.renderAlertDialog(LaunchWarehouseApp.this, R.string.validateUser, R.string.userFetchError);
                }
            }
        });
    }

    @Override
    protected void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getActionBarTitle());
    }
    private void showChangeLanguageDialog() {
        final String[] listItems = getResources().getStringArray(R.array.language_list);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LaunchWarehouseApp.this);
        mBuilder.setTitle("Choose Language");
        // A checked item of -1 means no language is preselected.
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                // Indexes 0 to 3 select en, fr, nl and de; recreate rebuilds the activity so its
                // strings load in the chosen language. Any other index only closes the dialog.
                if (i == 0) {
                    Utils.setAppLanguage(getApplicationContext(),"en");
                    recreate();
                } else if (i == 1) {
                    Utils.setAppLanguage(getApplicationContext(),"fr");
                    recreate();
                } else if (i == 2) {
                    Utils.setAppLanguage(getApplicationContext(),"nl");
                    recreate();
                }else if (i == 3) {
                    Utils.setAppLanguage(getApplicationContext(),"de");
                    recreate();
                }
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    private void setLocale(String lang) {
        Resources res = getBaseContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // Lowercases the code before building the Locale; a null lang throws NullPointerException
        // here.
        conf.locale = new Locale(Objects.requireNonNull(lang).toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    private void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("LanguageSettings", Context.MODE_PRIVATE);
        // Falls back to the device language when no choice was saved under "My_Lang".
        String language = prefs.getString("My_Lang", Locale.getDefault().getLanguage());
        setLocale(language);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens UserRegistration; other items go to the default handling.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, UserRegistration.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the dialog shown before LoginWarehouseApp started, so returning here does not
        // leave it on screen.
        hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

    // checks that a user value is present
    private boolean validateUser(String urlTenant) {
        // A null, empty or whitespace-only value shows the no-user dialog and returns false.
        if (urlTenant == null || urlTenant.trim().length() == 0) {
            ComboDialog.renderAlertDialog(this, R.string.validateUser, R.string.noUserInCombo);
            return false;
        }

        return true;
    }


    private boolean validateTenantUrl() {
        // Clears any earlier error so a now-valid URL shows none.
        etTenantUrlInputLayout.setError(null);

        // URLUtil.isValidUrl accepts several schemes besides http and https, so passing this check
        // is not enough; a value it rejects, or a blank one, gets the registerToLogin error.
        if (rComboSystemUrl == null || rComboSystemUrl.trim().length() == 0 || !URLUtil.isValidUrl(
                rComboSystemUrl.trim())) {
            etTenantUrlInputLayout.setError(getString(R.string.registerToLogin));
            return false;
        } else if (!rComboSystemUrl.contains("https://") && !rComboSystemUrl.contains("http://")) {
            etTenantUrlInputLayout.setError(getString(R.string.urlRule));
            return false;
        }
        return true;
    }

    private void checkForUpdate() {
        ServerRequestUtil.checkForUpdate(this, TAG);
    }

    private  void showAppUpdateDialog(String url) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LaunchWarehouseApp.this);
        alertDialog.setMessage(R.string.updateMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Runs the permission check again before downloading, in case access was not
                // granted at launch.
                checkAppUpdatePermission();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    Log.d(TAG, "Got the body for the file");
                    // On API levels above Q the download runs as a one-time WorkManager job of
                    // UpdateApp11, which receives the URL as the "url" input value.
                    OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(UpdateApp11.class)
                            .setInputData(
                                    new Data.Builder().putString("url", url).build()
                            ).build();
                    WorkManager.getInstance(mContext).enqueue(workRequest);

                } else {
                    // Older versions download through ServerRequestUtil, with this activity as
                    // context.
                    ServerRequestUtil.downloadNewVersionUpdate(LaunchWarehouseApp.this,url);
                }
            }
        }).setNegativeButton(R.string.remindLater, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Remind later only logs; the dialog closes and the update is offered again the
                // next time this screen runs its check and the server still reports a higher code.
                Log.d(TAG, "User cancelled update");
            }
        });

        alertDialog.create().show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {

            // grantResults follows the order used in requestPermission, index 0 for write and
            // index 1 for read; both must be granted before apkURL is downloaded.
            if (grantResults.length > 0) {
                boolean writeStorageAccepted = grantResults[0]
                        == PackageManager.PERMISSION_GRANTED;
                boolean readStorageAccepted = grantResults[1]
                        == PackageManager.PERMISSION_GRANTED;

                if (writeStorageAccepted && readStorageAccepted)
                    ServerRequestUtil.downloadNewVersionUpdate(this,apkURL);
            }
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    public static int getVersionCode(Context context) {

        PackageManager packageManager = context.getPackageManager();
        int verCode = 0;

        try {
            // Returns 0 when the package info cannot be found.
            verCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getVersionCode: "+e.getMessage());
        }
        return verCode;
    }

    public static String getVersionName(Context context) {

        PackageManager packageManager = context.getPackageManager();
        String versionName = "";

        try {
            // Returns an empty string when the package info cannot be found; the result is shown
            // as the version label.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getVersionName " + e.getMessage());
        }
        return versionName;
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse rtn,Response response) {
        super.onSuccess(rtn, response);
        switch (rtn) {
            case UDPATEAPP:
                Log.d(TAG, "Got the body for the file");
                Toast.makeText(getApplicationContext(), R.string.downloading, Toast.LENGTH_SHORT).show();
                UpdateApp atualizaApp = new UpdateApp();
                atualizaApp.setContext(this);
                // The body is treated as the downloaded file and handed to UpdateApp, which gets
                // this activity as its context.
                atualizaApp.execute((ResponseBody) response.body());
                break;

            case UPDATECHECK:
                // Enables login once the update check reply arrives.
                btnLogin.setEnabled(true);
                AppUpdateJson appUpdateJson = (AppUpdateJson) response.body(); // retrieve the response from api
                Log.d(TAG, "latestVersion: " + appUpdateJson.getLatestVersion());
                Log.d(TAG, "latestVersionCode: " + appUpdateJson.getLatestVersionCode());
                Log.d(TAG, "url: " + appUpdateJson.getUrl()); // get the download URL
                // Kept so a later permission grant can start the download.
                apkURL = appUpdateJson.getUrl();

                int versionCode = Utils.getVersionCode(getApplicationContext()); // get current version code
                Log.d(TAG, "currentVersionCode: " + versionCode);
                // The server sends the version code as text; for example "42" against an installed
                // 41 shows the update dialog, while 41 or lower does nothing. A non-numeric value
                // makes parseLong throw NumberFormatException.
                long latestAppVersionCode = Long.parseLong(appUpdateJson.getLatestVersionCode());
                if (latestAppVersionCode > versionCode)
                {
                    showAppUpdateDialog(appUpdateJson.getUrl());
                }
                break;
        }
    }

}

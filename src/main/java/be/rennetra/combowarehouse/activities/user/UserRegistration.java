/*
 * Configures the app for a new user or device. The tenant name and server URL are typed in or
 * filled by scanning a configuration barcode, then validated and stored through UserFactory before
 * a dialog leads on to LaunchWarehouseApp. A second path builds an authenticated ServiceRequest
 * from tenant, user name and password and asks ServerRequestUtil whether the user is locked.
 * Results come back through onSuccess: an unlocked user's details are fetched in doLogin, then the
 * app version is checked, and an active user's name, tenant, language and URL are registered. The
 * language spinner is filled from two parallel string arrays and maps the picked label to its
 * language code.
 */
package be.rennetra.combowarehouse.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.LaunchWarehouseApp;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.entities.UserEntity;
import be.rennetra.combowarehouse.model.LoginAttemptResponseModel;
import be.rennetra.combowarehouse.remote.ApiUtils;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.UserFactory;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Response;

public class UserRegistration extends ComboScannerActivity implements AdapterView.OnItemSelectedListener {

    private TextInputLayout rUserInputLayout;
    private TextInputLayout rPasswordInputLayout;
    private TextInputLayout rTenantInputLayout;
    private TextInputLayout rTenantUrlInputLayout;
    private TextInputEditText rUserEditText;
    private TextInputEditText rPasswordEditText;
    private TextInputEditText rTenantEditText;
    private TextInputEditText rTenantUrlEditText;
    private Spinner userLanguageSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Both values are taken from the fields only when the test button is pressed, trimmed and
     * lowercased.
     */
    private String rComboTenant;
    private String rComboSystemUrl;
    private String rUserName;
    private String rPassword;
    /**
     * Fallback language code used when the fetched user has no usable language.
     */
    private String rLanguage = "en";
    /**
     * Code of the spinner's current choice; null while the placeholder is selected.
     */
    private String selectedLanguageId;
    /**
     * Spinner labels; index 0 is the placeholder, so spinner positions map directly onto this
     * list.
     */
    private final ArrayList<String> languageDescription = new ArrayList<>();
    /**
     * Maps each visible language label to its language code.
     */
    private final HashMap<String, String> languageDescriptionAndIdMap = new HashMap<>();
    private Button testServerConfiguration;
    private TextView versionRequirementLabel;

    /**
     * Set from the user-details response in doLogin and read when the version check succeeds.
     */
    private UserEntity userDetailsEntity;

    @Override
    protected void addListeners() {
        testServerConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rComboTenant =
                        Objects.requireNonNull(rTenantEditText.getText()).toString().trim().toLowerCase();
                rComboSystemUrl =
                        Objects.requireNonNull(rTenantUrlEditText.getText()).toString().trim().toLowerCase();

                // Nothing is stored unless validation passes; a failure leaves an error on the
                // first bad field.
                if (validateTenantUrl()) {
                    saveConfiguration(rComboTenant, rComboSystemUrl);
                }
            }
        });
        // Each of the four watchers clears its own field's error as soon as the text changes, so a
        // stale message does not linger while the user corrects it.
        rUserEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rUserInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        rPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rPasswordInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        rTenantEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rTenantInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        rTenantUrlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rTenantUrlInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void mapLayout() {
        rUserInputLayout = findViewById(R.id.rUserInputLayout);
        rPasswordInputLayout = findViewById(R.id.rPasswordInputLayout);
        rTenantInputLayout = findViewById(R.id.rTenantInputLayout);
        rTenantUrlInputLayout = findViewById(R.id.rTenantUrlInputLayout);
        rUserEditText = findViewById(R.id.rUserEditText);
        rPasswordEditText = findViewById(R.id.rPasswordEditText);
        rTenantEditText = findViewById(R.id.rTenantEditText);
        rTenantUrlEditText = findViewById(R.id.rTenantUrlEditText);
        userLanguageSpinner = (Spinner) findViewById(R.id.userLanguageSpinner);
        testServerConfiguration = findViewById(R.id.loginTestButton);
        versionRequirementLabel = findViewById(R.id.versionRequirementLabel);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.newUsrConfigure);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_user_registration);
    }

    @Override
    protected void setValues() {
        // Fills the version label from a format string with the version value inserted.
        versionRequirementLabel.setText(getString(R.string.versionLabel, getString(R.string.versionValue)));

        // Must run before the adapter is built, since the adapter wraps this same list. Each call
        // appends again, so it belongs here only once per screen setup.
        getLanguageList();
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languageDescription);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userLanguageSpinner.setAdapter(spinnerAdapter);
        userLanguageSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String voucherId) {
        parseAndMapData(voucherId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes languageDescription directly. For the placeholder at position 0 the map
        // has no matching key unless a language description equals it, so selectedLanguageId
        // becomes null.
        String selectedLabel = languageDescription.get(position);
        selectedLanguageId = languageDescriptionAndIdMap.get(selectedLabel);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    private void parseAndMapData(String receivedBarcodeData) {
        // A barcode without the marker is ignored entirely.
        if (receivedBarcodeData.contains("[COMBO-CONFIG]")) {
            receivedBarcodeData = receivedBarcodeData.replace("[COMBO-CONFIG]", "");
            receivedBarcodeData = receivedBarcodeData.replace("\"", "");
            receivedBarcodeData = receivedBarcodeData.replace("{", "");
            receivedBarcodeData = receivedBarcodeData.replace("}", "");

            String[] values = receivedBarcodeData.split(",");
            if (values != null && values.length > 0) {
                for (String str : values) {
                    String[] val = str.split(
                            "(?<!https):|,(?!//)", 2
                    );

                    // Pieces without a separating colon are skipped.
                    if (val != null && val.length == 2) {
                        // Keys are matched by substring, so a key such as "tenant_url" passes both
                        // checks and fills both fields.
                        if (val[0].contains("url")) {
                            rTenantUrlEditText.setText(val[1]);
                        }
                        if (val[0].contains("tenant")) {
                            rTenantEditText.setText(val[1]);
                        }
                    }
                }
            }
        }
    }

    private void getLanguageList() {
        // The placeholder is added first so it sits at spinner position 0.
        languageDescription.add(getString(R.string.selectLanguage));
        String[] languageArr = getResources().getStringArray(R.array.language_code_list);
        String[] languageDescriptionArr = getResources().getStringArray(R.array.language_list);

        // Pairs the arrays by index and stops at the shorter one, e.g. five descriptions and four
        // codes give four languages.
        for (int i = 0; i < Math.min(languageDescriptionArr.length, languageArr.length); i++) {
            // For a duplicate description, the later code wins in the map while the label appears
            // twice in the list.
            languageDescriptionAndIdMap.put(languageDescriptionArr[i], languageArr[i]);
            languageDescription.add(languageDescriptionArr[i]);
        }
    }

    private void saveConfiguration(String tenant, String tenantUrl){

        // Runs before the dialog is shown, so it happens whether or not the dialog's button is
        // pressed.
        UserFactory.registerUrlAndTenant(tenantUrl, tenant, mContext);

        AlertDialog.Builder saveBuilder;
        View saveAlert = LayoutInflater.from(this).inflate(R.layout.save_configuration_dialog, null);
        saveBuilder = new AlertDialog.Builder(this);
        saveBuilder.setView(saveAlert);
        Button saveConfigurationBtn = saveAlert.findViewById(R.id.savePreferenceBtn);
        saveConfigurationBtn.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // Starts LaunchWarehouseApp without finishing this activity.
                Intent loginIntent = new Intent(UserRegistration.this,  LaunchWarehouseApp.class);
                startActivity(loginIntent);
            }
        });
        saveBuilder.show();
    }

    /**
     * Unlike the tenant overload, this one stores nothing until the dialog's button is pressed.
     */
    private void saveConfiguration(UserEntity userDetailsEntity) {

        AlertDialog.Builder saveBuilder;
        View saveAlert = LayoutInflater.from(this).inflate(R.layout.save_configuration_dialog, null);
        saveBuilder = new AlertDialog.Builder(this);
        saveBuilder.setView(saveAlert);
        Button saveConfigurationBtn = saveAlert.findViewById(R.id.savePreferenceBtn);
        saveConfigurationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();

                String userLanguage;
                // A missing language object, or a null or empty code, falls back to rLanguage
                // ("en").
                if (userDetailsEntity.getLanguage() != null) {
                    userLanguage = userDetailsEntity.getLanguage().getLanguage();
                    if (userLanguage == null || userLanguage.isEmpty()) {
                        userLanguage = rLanguage;
                    }
                } else {
                    userLanguage = rLanguage;
                }

                // The first name falls back to the user name when the entity has none.
                String fName = rUserName;
                if (UserRegistration.this.userDetailsEntity.getFirstName() != null) {
                    fName = UserRegistration.this.userDetailsEntity.getFirstName();
                }

                // Tenant and URL are the values last captured from the fields when the test button
                // was pressed.
                UserFactory.registerUser(rUserName, fName, rComboTenant,
                        userLanguage, rComboSystemUrl, context);

                Intent comboInfo = new Intent(UserRegistration.this,  LaunchWarehouseApp.class);
                startActivity(comboInfo);
            }
        });
        saveBuilder.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private boolean validateTenantUrl() {
        // Checks run in order: tenant, URL validity, then scheme. The first failure sets that
        // field's error and returns false, leaving later fields' errors untouched.
        if (rComboTenant == null || rComboTenant.trim().length() == 0) {
            rTenantInputLayout.setError(getString(R.string.comboTenant));
            return false;
        } else {
            rTenantInputLayout.setError(null);
        }

        // URLUtil.isValidUrl only checks that the text starts with a recognised scheme prefix.
        if (rComboSystemUrl == null || rComboSystemUrl.trim().length() == 0 || !URLUtil.isValidUrl(rComboSystemUrl.trim())) {
            rTenantUrlInputLayout.setError(getString(R.string.comboURLCheck));
            return false;
        } else {
            rTenantUrlInputLayout.setError(null);
        }

        // This is a substring test; because the values were lowercased, an uppercase scheme typed
        // by the user still passes.
        if (rComboSystemUrl.contains("https://") || rComboSystemUrl.contains("http://")) {
            rTenantUrlInputLayout.setError(null);
        } else {
            rTenantUrlInputLayout.setError(getString(R.string.urlRule));
            return false;
        }

        return true;
    }

    /**
     * A null or blank key shows an alert and returns false.
     */
    private boolean validateUser(String userNameKey) {
        if (userNameKey == null || userNameKey.trim().length() == 0) {
            ComboDialog.renderAlertDialog(this, Integer.valueOf(R.string.validateUser), R.string.noUserInCombo);
            return false;
        } else {
            return true;
        }
    }

    private void checkComboVersion(ServiceRequest serviceRequest) {
        // The version check reuses the same authenticated request object that fetched the user.
        ServerRequestUtil.getAppVersion(serviceRequest, this, this, rUserName);
    }

    @Override
    protected ServiceRequest buildServiceRequest() {
        // Basic authentication uses "tenant-user" as the login, e.g. tenant "acme" and user "jdoe"
        // give "acme-jdoe".
        String cred = Credentials.basic(rComboTenant + "-" + rUserName, rPassword);
        return ApiUtils.getServiceRequest(rComboSystemUrl, cred, this);
    }

    private void checkUserLockAndLogin() {
        // Rebuilt on every check so the credentials reflect the current values; doLogin then
        // reuses it.
        serviceRequest = buildServiceRequest();
        ServerRequestUtil.checkIfUserLocked(serviceRequest, this, rUserName, rComboTenant);
    }

    private void doLogin() {
        // Built lazily when doLogin runs without a prior lock check.
        if (serviceRequest == null) {
            serviceRequest = buildServiceRequest();
        }
        // The user name is lowercased before the lookup.
        serviceRequest.getUserDetails(rUserName.toLowerCase()).enqueue(new CallbackWithRetry<UserEntity>() {
            @Override
            public void onResponse(Call<UserEntity> call, Response<UserEntity> response) {
                if (response.isSuccessful()) {
                    userDetailsEntity = response.body();
                    // The version check starts only after the details arrive, because the VERSION
                    // branch of onSuccess needs the entity.
                    checkComboVersion(serviceRequest);
                } else {
                    ServerRequestUtil.doLogin(serviceRequest, UserRegistration.this);
                }
            }

            @Override
            public void onFailure(Call<UserEntity> call, Throwable t) {
                super.onFailure(call, t);
                // After the base failure handling, a fixed fetch-error message is shown.
                Toast.makeText(UserRegistration.this, R.string.userFetchError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse responseType, Response response) {
        // Branches on which server request has just succeeded.
        switch (responseType) {
            case VERSION:
                // A missing or inactive user blocks registration and only shows a message.
                if (userDetailsEntity != null && userDetailsEntity.isActive()) {
                    saveConfiguration(userDetailsEntity);
                } else {
                    Toast.makeText(UserRegistration.this, R.string.inactiveUser, Toast.LENGTH_SHORT).show();
                }
                break;
            case LOGINATTEMPT:
                LoginAttemptResponseModel loginAttemptResponseModel = (LoginAttemptResponseModel) response.body();
                // The lock state decides whether login continues.
                if (!loginAttemptResponseModel.isLocked()) {
                    doLogin();
                } else {
                    // A locked user gets a dialog that includes the time the lock lasts until.
                    ComboDialog.renderAlertDialog(mContext, Integer.valueOf(R.string.userLocked), mContext.getString(
                            R.string.user_locked, loginAttemptResponseModel.getLockedTill()));
                }

                break;
        }
    }
}

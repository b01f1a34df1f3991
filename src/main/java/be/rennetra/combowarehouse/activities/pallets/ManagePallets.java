/*
 * Entry screen for pallets, where a barcode typed or scanned into one field drives either a lookup
 * or a creation check against the server. Fetch asks for the container with that barcode;
 * onSuccess opens PalletDetails when one comes back, or offers to create it when none does. Create
 * asks whether the barcode already exists; onSuccess either reports it or opens CreatePallet with
 * the barcode. Both buttons first run the same non-blank check, which shows an error on the input
 * layout that any edit clears again. The user name key and credentials are forwarded to each
 * screen opened from here.
 */
package be.rennetra.combowarehouse.activities.pallets;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import retrofit2.Response;

public class ManagePallets extends ComboScannerActivity {
    private Button fetchPallet, createPallet;
    private TextInputEditText palletEditText;
    private TextInputLayout palletInputLayout;

    @Override
    protected void mapLayout() {
        fetchPallet = findViewById(R.id.fetchPallet);
        createPallet = findViewById(R.id.createPallet);
        palletEditText = findViewById(R.id.barcodeEditText);
        palletInputLayout = findViewById(R.id.palletInputLayout);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.managePallets);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_manage_pallets);
    }

    @Override
    protected void setValues() {
    }

    /**
     * @param barcode scanned barcode, put into the pallet field
     */
    @Override
    protected void verifyBarcodeForScannedOrder(String barcode) {
        // The scanner only fills the field; the user still has to press fetch or create.
        palletEditText.setText(barcode);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // set the up button in navigation
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void addListeners() {
        fetchPallet.setOnClickListener(view -> {
            // getText can return null, and requireNonNull turns that into an immediate exception
            // here.
            String palletCode = Objects.requireNonNull(palletEditText.getText()).toString();
            boolean isValidOrder = validatePalletBarcode(palletCode);
            if (isValidOrder) {
                palletInputLayout.setError(null);
                checkIfPalletExistInCombo(palletCode);
            }
        });
        createPallet.setOnClickListener(view -> {
            String palletCode = Objects.requireNonNull(palletEditText.getText()).toString();
            boolean isValidOrder = validatePalletBarcode(palletCode);
            if (isValidOrder) {
                palletInputLayout.setError(null);
                checkBeforeCreate(palletCode);
            }
        });
        // Clears a blank-barcode error as soon as the user edits the field, whatever the edit.
        palletEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                palletInputLayout.setError(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void checkIfPalletExistInCombo(String palletBarcode) {
        showProgressDialog();
        ServerRequestUtil.getContainerWithBarcode(serviceRequest, ManagePallets.this, null, palletBarcode);
    }

    private void showCreatePalletAlertDialog() {
        // The positive button re-reads and re-validates the field, since the user may have changed
        // it while the dialog was open; the "no" button passes no action.
        ComboDialog.renderWarningDialog(this, R.string.createPallet, R.string.noPalletWithBcode, R.string.createPallet, R.string.no, null, (dialog, which) -> {
            String palletCode = Objects.requireNonNull(palletEditText.getText()).toString();
            boolean isValidOrder = validatePalletBarcode(palletCode);
            if (isValidOrder) {
                palletInputLayout.setError(null);
                callCreatePalletActivity(palletCode);
            }
        }, null, null).show();
    }

    private void callCreatePalletActivity(String barcode) {
        Intent intent = new Intent(ManagePallets.this, CreatePallet.class);
        // CreatePallet reads "palletBarcode" in getExtras and sends it as the new pallet's
        // barcode.
        intent.putExtra("userNameKey", userNameKey);
        intent.putExtra("credentials", credentials);
        intent.putExtra("palletBarcode", barcode);
        startActivity(intent);
    }

    private void checkBeforeCreate(String barcode) {
        showProgressDialog();
        ServerRequestUtil.checkIfContainerBarcodeExists(serviceRequest, ManagePallets.this, barcode);
    }

    private boolean validatePalletBarcode(String palletBarcode) {
        // Whitespace-only input counts as empty: "  " trims to length 0 and sets the
        // required-field error.
        if (palletBarcode != null && palletBarcode.trim().length() != 0) {
            palletInputLayout.setError(null);
            return true;
        } else {
            palletInputLayout.setError(getString(R.string.requiredMandotory));
            return false;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse requestType, Response response) {
        hideProgressDialog();
        super.onSuccess(requestType, response);
        switch (requestType) {
            case PALLETCHECK:
                // The body is a boolean telling whether the barcode is already in use; the barcode
                // shown or passed on is read from the field at response time.
                boolean status = (boolean) response.body();
                String barcode = Objects.requireNonNull(palletEditText.getText()).toString();
                if (status) {
                    Toast.makeText(this, getString(R.string.palletExist, barcode), Toast.LENGTH_LONG).show();
                } else {
                    // Scanner listeners are removed before handing over to CreatePallet.
                    removeBarcodeListeners();
                    callCreatePalletActivity(barcode);
                }
                break;
            case CONTAINERBARCODE:
                ContainerEntity containerEntity = (ContainerEntity) response.body();
                // A null body means no container has this barcode, so the user is offered to
                // create one rather than shown an error.
                if (containerEntity != null) {
                    Intent intent = new Intent(ManagePallets.this, PalletDetails.class);
                    Bundle theBundle = new Bundle();
                    // PalletDetails reads the entity back under the same "containerEntity" key, so
                    // it travels as a Serializable.
                    theBundle.putSerializable("containerEntity", containerEntity);
                    intent.putExtras(theBundle);
                    intent.putExtra("userNameKey", userNameKey);
                    intent.putExtra("credentials", credentials);
                    startActivity(intent);
                } else {
                    showCreatePalletAlertDialog();
                }
                break;
            default:
                break;
        }
    }
}

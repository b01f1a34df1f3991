/*
 * Dialog for creating a pallet container. At construction it fetches the container types from the
 * backend, shows them as buttons in a grid (and in a spinner kept hidden), and then asks the
 * service to create a container of the chosen type, handing the result to the activity through
 * PalletTypeInterface. When a scan is required, a grid tap only records the type, and the positive
 * button checks both the type and the barcode before creating. Otherwise a tap creates the
 * container at once and closes the dialog. The selection is kept as a description string that is
 * resolved through descriptionIDKeys, and that map is filled when the fetch response arrives.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ButtonAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.interfaces.ComboSearchBoxListener;
import be.rennetra.combowarehouse.remote.ServiceRequest;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CreatePalletDialog implements AdapterView.OnItemSelectedListener, ButtonAdapter.ContainerTypeClickListener<ContainerEntity> {

    private GridView gridView;
    private ButtonAdapter containerAdapter;
    private CheckBox autoCreateBarcodeChbx;
    private TextInputEditText barcodeInputEditTxt;
    /**
     * Index 0 holds the "select type" prompt, so spinner position i maps directly to get(i), and
     * only indexes from 1 up have an entry in descriptionIDKeys.
     */
    private ArrayList<String> containerDescription;
    private AlertDialog dialog;
    private boolean isBarcodeScanRequired;
    private ArrayList<be.rennetra.combowarehouse.entities.ContainerTypeEntity> listOfContainerTypes = new ArrayList<>();
    private ComboSearchBoxListener searchBoxListener;
    /**
     * Keyed by complete description, so if two types share a description the later one in the
     * response overwrites the earlier.
     */
    private final HashMap<String, be.rennetra.combowarehouse.entities.ContainerTypeEntity> descriptionIDKeys = new HashMap<>();

    private LinearLayout barcodeInputLyt;

    private Spinner palletTypeSpinner;
    private LinearLayout createPalletOptionsLyt;
    private View dialogPrompt;
    private ComboActivity mActivity;
    private ServiceRequest serviceRequest;
    /**
     * Null until a grid tap in scan mode or a spinner selection. Selecting the spinner prompt
     * stores the prompt text, which is not a key in descriptionIDKeys.
     */
    private String selectedContainerType;

    /**
     * Must be implemented by the hosting activity, because the created container is delivered by
     * casting mActivity to this interface.
     */
    public interface PalletTypeInterface {
        void setContainer(ContainerEntity container);
    }

    /**
     * Constructor.
     *
     * @param mActivity      ComboActivity
     * @param serviceRequest Service used to fetch container types and create containers
     * @param isScanNeeded   Indicates if a barcode scanner is needed
     */
    public CreatePalletDialog(ComboActivity mActivity, ServiceRequest serviceRequest, boolean isScanNeeded) {
        this.mActivity = mActivity;
        this.serviceRequest = serviceRequest;
        this.isBarcodeScanRequired = isScanNeeded;
        initDialog();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Fills the barcode field, for example from a scan. createPallet and
     * createPalletFromContainerType read the field later.
     */
    public void setBarcodeInputEditTxt(String string) {
        this.barcodeInputEditTxt.setText(string);
    }

    /**
     * Initialize the dialog.
     */
    private void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        dialogPrompt = inflater.inflate(R.layout.create_pallet_spinner_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setView(dialogPrompt);
        // mapDialogLayout must run before initializeContent, which uses the views it looks up.
        mapDialogLayout();
        initializeContent();
        // If barcode scan is required then do not close dialog until user scan barcode
        // and if barcode scan is not required then close dialog
        if (isBarcodeScanRequired) {
            // The null listener only creates the button. The real handler is attached in onShow,
            // replacing the built-in one that would dismiss the dialog after every click.
            alertDialogBuilder.setPositiveButton(R.string.okButton, null);
        }
        alertDialogBuilder.setNegativeButton(R.string.cancelButton, null);

        dialog = alertDialogBuilder.create();
        // Back and outside touches never close the dialog. Without a required scan the only button
        // is cancel, so choosing a type in the grid or cancelling are the ways to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Do not proceed without pallet barcode if scan is required
        if (isBarcodeScanRequired) {
            // getButton returns the button only once the dialog is shown, so the handler is
            // attached here. Failed validation in createPallet therefore leaves the dialog open.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> createPallet(dialog));
                }
            });
        }
    }

    /**
     * Map all UI views on the dialog.
     */
    private void mapDialogLayout() {
        palletTypeSpinner = dialogPrompt.findViewById(R.id.listSpinner);
        createPalletOptionsLyt = dialogPrompt.findViewById(R.id.createPalletOptionsLyt);
        autoCreateBarcodeChbx = dialogPrompt.findViewById(R.id.autoCreateBarcodeChbx);
        barcodeInputEditTxt = dialogPrompt.findViewById(R.id.barcodeInputEditTxt);
        barcodeInputLyt = dialogPrompt.findViewById(R.id.barcodeInputLyt);
        gridView = dialogPrompt.findViewById(R.id.gridView);

        // The grid is the visible selector. The spinner still gets an adapter and listener, and
        // the checkbox stays hidden.
        palletTypeSpinner.setVisibility(View.GONE);
        autoCreateBarcodeChbx.setVisibility(View.GONE);
    }

    /**
     * Initialize the dialog content.
     */
    private void initializeContent() {
        // The barcode field is shown only in scan mode.
        barcodeInputLyt.setVisibility(View.GONE);

        if (isBarcodeScanRequired) {
            barcodeInputLyt.setVisibility(View.VISIBLE);
        }
        initializeCreateBarcodeCbx();
        initializeSpinner();
        initializeGridView();
    }

    private void initializeGridView() {
        // Starts empty, and the fetch response adds the types. The response always arrives after
        // this adapter exists, because the Retrofit callback runs later on the main thread.
        containerAdapter = new ButtonAdapter(mActivity, R.layout.layout_button_view, new ArrayList<>(), this);
        gridView.setAdapter(containerAdapter);
    }

    /**
     * Checkbox to auto-create or manually create a pallet.
     */
    private void initializeCreateBarcodeCbx() {
        // Disabled until onItemSelected resolves a real type. Checking it shows the barcode field
        // and unchecking hides it.
        autoCreateBarcodeChbx.setEnabled(false);
        autoCreateBarcodeChbx.setText(mActivity.getString(R.string.enter_pallet_barcode));
        autoCreateBarcodeChbx.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                barcodeInputLyt.setVisibility(View.VISIBLE);
            } else {
                barcodeInputLyt.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetch all the pallet types from the backend and populate the {@link Spinner}
     * object present on the generic dialog.
     */
    public void initializeSpinner() {
        getContainerTypes();
        // The adapter wraps the same containerDescription list that the asynchronous response
        // appends to later.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, containerDescription);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        palletTypeSpinner.setAdapter(adapter);
        palletTypeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Get all the container types from the backend and populate the Spinner
     * with retrieved container types.
     */
    private void getContainerTypes() {
        // Every response and failure path hides this progress dialog again.
        mActivity.showProgressDialog();
        containerDescription = new ArrayList<>();
        Call<List<be.rennetra.combowarehouse.entities.ContainerTypeEntity>> allContainersCall = serviceRequest.getAllContainerTypes();
        // Added before the request completes so the prompt always sits at index 0.
        containerDescription.add(mActivity.getString(R.string.selectType));
        allContainersCall.enqueue(new CallbackWithRetry<List<be.rennetra.combowarehouse.entities.ContainerTypeEntity>>() {
            @Override
            public void onResponse(Call<List<be.rennetra.combowarehouse.entities.ContainerTypeEntity>> call, Response<List<be.rennetra.combowarehouse.entities.ContainerTypeEntity>> response) {
                if (response.isSuccessful()) {
                    mActivity.hideProgressDialog();
                    listOfContainerTypes = (ArrayList<be.rennetra.combowarehouse.entities.ContainerTypeEntity>) response.body();
                    // A null or empty body shows a "no pallet types" alert and leaves the grid
                    // empty.
                    if (listOfContainerTypes == null || listOfContainerTypes.isEmpty()) {
                        mActivity.hideProgressDialog();
                        ComboDialog.renderAlertDialog(mActivity, R.string.createPallet, R.string.noPalletTypes);
                    } else {
                        // Each type goes into the spinner list, the description map and the grid,
                        // in response order.
                        for (be.rennetra.combowarehouse.entities.ContainerTypeEntity type : listOfContainerTypes) {
                            String description = type.getCompleteDescription();
                            containerDescription.add(description);
                            descriptionIDKeys.put(description, type);
                        }
                        containerAdapter.addItems(listOfContainerTypes);
                    }
                } else {
                    mActivity.hideProgressDialog();
                    // An unsuccessful HTTP status is reported with the same fetch-error alert as a
                    // network failure.
                    ComboDialog.renderAlertDialog(mActivity, R.string.createPallet, R.string.palletFetchError);
                }
            }

            @Override
            public void onFailure(Call<List<be.rennetra.combowarehouse.entities.ContainerTypeEntity>> call, Throwable e) {
                mActivity.hideProgressDialog();
                super.onFailure(call, e);
                ComboDialog.renderAlertDialog(mActivity, R.string.createPallet, R.string.palletFetchError);
            }
        });
    }

    /**
     * Positive-button handler in scan mode. The type is checked first and then the barcode, and
     * either failure shows a toast and returns with the dialog still open. A barcode of only
     * spaces passes this isEmpty check, but createPalletFromContainerType trims it and then treats
     * it as absent.
     */
    private void createPallet(AlertDialog dialog) {
        if (selectedContainerType == null) {
            // Do not proceed without pallet type
            Toast.makeText(mActivity, R.string.selectContainerType, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isBarcodeScanRequired) {
            // Do not proceed without pallet barcode
            if (barcodeInputEditTxt.getText() == null || barcodeInputEditTxt.getText().toString().isEmpty()) {
                Toast.makeText(mActivity, R.string.scanOrEnterBarcode, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // If the prompt was selected, the lookup returns null and the callee shows the "select
        // container type" alert.
        createPalletFromContainerType(descriptionIDKeys.get(selectedContainerType));
        // The dialog closes at once, and the created container reaches the activity later through
        // setContainer.
        dialog.cancel();
    }

    @Override
    public void onButtonClick(be.rennetra.combowarehouse.entities.ContainerTypeEntity data) {
        if (isBarcodeScanRequired) {
            selectedContainerType = data.getCompleteDescription();
        } else {
            createPalletFromContainerType(data);
            dialog.cancel();
        }
    }

    /**
     * Create the container from the selected container type.
     *
     * @param type Container type
     */
    private void createPalletFromContainerType(be.rennetra.combowarehouse.entities.ContainerTypeEntity type) {
        if (type != null) {
            String containerTypeID = type.getId();
            Call<ContainerEntity> newContainerCall;
            // A missing or whitespace-only barcode uses the single-argument call, leaving barcode
            // creation to the service. Otherwise the untrimmed text is sent together with the type
            // ID.
            if (barcodeInputEditTxt.getText() == null || barcodeInputEditTxt.getText().toString().trim().isEmpty()) {
                // Barcode not entered so next service will handle the creation of new barcode.
                newContainerCall = serviceRequest.createNewContainer(containerTypeID);
            } else {
                newContainerCall = serviceRequest.createNewContainer(barcodeInputEditTxt.getText().toString(), containerTypeID);
            }
            newContainerCall.enqueue(new CallbackWithRetry<ContainerEntity>() {
                @Override
                public void onResponse(Call<ContainerEntity> call, Response<ContainerEntity> response) {
                    mActivity.hideProgressDialog();
                    if (response.isSuccessful()) {
                        ContainerEntity newContainer = response.body();
                        // Set the container object to interface
                        if (newContainer == null) {
                            Toast.makeText(mActivity, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                        } else {
                            ((PalletTypeInterface) mActivity).setContainer(newContainer);
                        }
                    } else {
                        // A non-successful status shows the creation-issue alert, the same as a
                        // network failure.
                        ComboDialog.renderAlertDialog(mActivity, R.string.createPallet, R.string.palletCreationIssue);
                    }
                }

                @Override
                public void onFailure(Call<ContainerEntity> call, Throwable e) {
                    mActivity.hideProgressDialog();
                    super.onFailure(call, e);
                    ComboDialog.renderAlertDialog(mActivity, R.string.createPallet, R.string.palletCreationIssue);
                }
            });
        } else {
            ComboDialog.renderAlertDialog(mActivity, R.string.createPallet, R.string.selectContainerType);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the prompt, so typeEntity is null and the checkbox stays disabled. Any
        // position from 1 up resolves to a real type and enables it.
        selectedContainerType = containerDescription.get(i);
        be.rennetra.combowarehouse.entities.ContainerTypeEntity typeEntity = descriptionIDKeys.get(selectedContainerType);
        autoCreateBarcodeChbx.setEnabled(typeEntity != null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

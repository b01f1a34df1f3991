/*
 * Lets the user pick a container type for a pallet barcode handed over by the previous screen,
 * then asks the server to create that pallet. On creation a placeholder label goes into the
 * spinner list and the type list is requested. onSuccess then appends one "description(id)" label
 * per type and remembers which entity each label stands for. Picking a label fills the dimension
 * fields from that entity, and the create button sends the barcode with the chosen type's id. A
 * successful creation shows a toast and leaves the screen; any other outcome shows a message and
 * keeps the user here.
 */
package be.rennetra.combowarehouse.activities.pallets;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CreatePallet extends ComboActivity implements AdapterView.OnItemSelectedListener {
    private Button createPallet;
    private Spinner palletTypeSpinner;
    private TextInputEditText widthInMM, depthInMM, heightInMm, weightInG, palletBarcodeView;
    /**
     * Replaced wholesale by the server's type list in onSuccess; the spinner itself reads from
     * containerDescription, not from this list.
     */
    private ArrayList<ContainerTypeEntity> listOfContainerTypes = new ArrayList<>();
    /**
     * Backing list of the spinner adapter; index 0 is the placeholder added before the request, so
     * spinner positions line up with this list and not with listOfContainerTypes.
     */
    private final ArrayList<String> containerDescription = new ArrayList<>();
    /**
     * Maps each spinner label to its entity; the placeholder has no entry, which is how an
     * unchosen type is detected. Two types with the same description and id would share one label,
     * and the later one wins.
     */
    private final HashMap<String, ContainerTypeEntity> descriptionIDKeys = new HashMap<>();
    private String selectedContainerType, palletBarcode;

    @Override
    protected void mapLayout() {
        palletBarcodeView = findViewById(R.id.palletBarcode);
        palletTypeSpinner = findViewById(R.id.palletTypeSpinner);
        widthInMM = findViewById(R.id.widthEditText);
        depthInMM = findViewById(R.id.depthEditText);
        heightInMm = findViewById(R.id.heightEditText);
        weightInG = findViewById(R.id.weightEditText);
        createPallet = findViewById(R.id.createPallet);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.createPallet);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_create_pallet);
    }

    @Override
    protected void addListeners() {
        createPallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPallet();
            }
        });
    }

    @Override
    protected void setValues() {
        palletBarcodeView.setText(palletBarcode);
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // Barcode under the "palletBarcode" key, which ManagePallets sets when it opens this
        // screen; it is both shown and sent on creation.
        palletBarcode = extras.getString("palletBarcode");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the spinner must already be mapped by then; the
        // placeholder is added here, before the adapter is built over the same list.
        getContainerTypes();
        // The adapter wraps containerDescription itself, so labels appended later in onSuccess
        // appear once notifyDataSetChanged is called.
        ArrayAdapter<String> aa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, containerDescription);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        palletTypeSpinner.setAdapter(aa);
        palletTypeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes containerDescription directly; position 0, the placeholder, finds no
        // entity and leaves the dimension fields as they were.
        selectedContainerType = containerDescription.get(i);
        ContainerTypeEntity cte = descriptionIDKeys.get(selectedContainerType);
        if (cte != null) {
            String width = Integer.toString(cte.getWidthINmm());
            widthInMM.setText(width);
            String depth = Integer.toString(cte.getDepthINmm());
            depthInMM.setText(depth);
            String height = Integer.toString(cte.getHeightINmm());
            heightInMm.setText(height);
            String weight = Integer.toString(cte.getWeightINg());
            weightInG.setText(weight);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void getContainerTypes() {
        showProgressDialog();
        // Added first so it stays at index 0, ahead of the labels appended when the response
        // arrives.
        containerDescription.add(getString(R.string.selectType));
        // The result comes back through onSuccess with CONTAINER_TYPES, since this activity is
        // passed as the listener.
        ServerRequestUtil.getAllContainerTypes(serviceRequest, this);
    }

    private void createPallet() {
        showProgressDialog();
        // With the placeholder still selected the lookup returns null, and the else branch asks
        // the user to pick a type instead of calling the server.
        ContainerTypeEntity cte = descriptionIDKeys.get(selectedContainerType);
        if (cte != null) {
            String containerTypeId = cte.getId();
            serviceRequest.createNewContainer(palletBarcode, containerTypeId).enqueue(new CallbackWithRetry<ContainerEntity>() {
                @Override
                public void onResponse(Call<ContainerEntity> call, Response<ContainerEntity> response) {
                    // Three outcomes: a 2xx with a body counts as created, a 2xx with no body gets
                    // a try-again toast, and any other status gets the creation-issue alert.
                    if (response.isSuccessful()) {
                        ContainerEntity entity = response.body();
                        if (entity != null)
                            showPostConfirmationSuccessDialog();
                        else {
                            hideProgressDialog();
                            Toast.makeText(CreatePallet.this, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        hideProgressDialog();
                        ComboDialog.renderAlertDialog(CreatePallet.this, R.string.createPallet, R.string.palletCreationIssue);
                    }
                }

                @Override
                public void onFailure(Call<ContainerEntity> call, Throwable e) {
                    hideProgressDialog();
                    // The base retry callback is given the failure before the alert is shown.
                    super.onFailure(call, e);
                    ComboDialog.renderAlertDialog(CreatePallet.this, R.string.createPallet, R.string.palletCreationIssue);
                }
            });
        } else {
            hideProgressDialog();
            ComboDialog.renderAlertDialog(this, R.string.createPallet, R.string.selectContainerType);
        }
    }

    /**
     * Shows the success toast and returns to the previous screen.
     */
    private void showPostConfirmationSuccessDialog() {
        Toast.makeText(this, getResources().getString(R.string.palletCreationSuccess, palletBarcode), Toast.LENGTH_SHORT).show();
        this.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action bar up arrow the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse requestType, Response response) {
        hideProgressDialog();
        switch (requestType) {
            case CONTAINER_TYPES:
                listOfContainerTypes = (ArrayList<ContainerTypeEntity>) response.body();
                if (listOfContainerTypes != null && !listOfContainerTypes.isEmpty()) {
                    for (ContainerTypeEntity cte : listOfContainerTypes) {
                        // Label is the description followed by the id in brackets, e.g. "Euro"
                        // with id "7" gives "Euro(7)"; PalletDetails shows types in the same
                        // format.
                        String description = cte.getDescription() + "(" + cte.getId() + ")";
                        containerDescription.add(description);
                        descriptionIDKeys.put(description, cte);
                    }
                    ((ArrayAdapter<?>) palletTypeSpinner.getAdapter()).notifyDataSetChanged();
                } else {
                    // An empty or missing list leaves only the placeholder in the spinner, so
                    // creation cannot get past the type check.
                    ComboDialog.renderAlertDialog(this, null, R.string.noPalletTypes);
                }
                break;
            default:
                break;
        }
    }
}

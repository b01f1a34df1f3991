/*
 * Collects barcodes for new bin locations and submits them as one batch to a location workflow. A
 * barcode is either typed and searched or scanned. It is first checked against the local list,
 * then sent to the server for validation. Only a reply with no message adds it to newLocations,
 * which the list adapter displays. currentBarcode carries the barcode from the request to its
 * reply and is cleared after each reply. The confirm button sends the whole list with the workflow
 * instance id read from the extras, and the screen closes only when the server reports exactly one
 * updated line.
 */
package be.rennetra.combowarehouse.activities.location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ComboStringItemsViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.model.WarehouseRequestResponse;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public class BinlocationCreationScan extends ComboScannerActivity {

    protected EditText barcodeInputEditTxt;
    protected ImageButton searchBarocdeBtn;
    private ListView newLocationsListView;
    /**
     * Barcodes accepted by the server, in scan order and without duplicates; the same list
     * instance is given to the adapter and to the confirm request.
     */
    private List<String> newLocations;

    protected Button confirmBtn;

    /**
     * Barcode awaiting its validation reply; null when no request is pending.
     */
    protected String currentBarcode;

    /**
     * Workflow instance key taken from the launching intent and sent back with the confirmed
     * barcodes.
     */
    private LocalDateTime location_workflow_instanceid;

    private ComboStringItemsViewAdapter locationAdapter = null;

    @Override
    protected void addListeners() {
        searchBarocdeBtn.setOnClickListener(v -> {

            // Empty input shows a warning instead of sending a request.
            if (TextUtils.isEmpty(barcodeInputEditTxt.getText()) || !(barcodeInputEditTxt.getText().length() >= 1)) {
                ComboDialog.renderAlertDialog(this, null, R.string.locationBarcodeWarning);
            } else {
                String orderBarcode = barcodeInputEditTxt.getText().toString();
                if (orderBarcode.length() > 0) {
                    verifyBarcodeForScannedOrder(orderBarcode);
                }
            }
        });

        confirmBtn.setOnClickListener(b -> {
            // An empty list is refused locally, so the server is never asked to update a workflow
            // with no barcodes.
            if(newLocations.isEmpty()) {
                ComboDialog.renderAlertDialog(this, null, R.string.no_new_locations);
            } else {
                ServerRequestUtil.updateLocationWorkflowWithNewBarcodes(serviceRequest, this, location_workflow_instanceid, newLocations);
            }
        });
    }


    @Override
    protected void mapLayout() {
        barcodeInputEditTxt = findViewById(R.id.barcodeInputEditTxt);
        searchBarocdeBtn = findViewById(R.id.searchBarocde);
        newLocationsListView = findViewById(R.id.newLocationsList);
        confirmBtn = findViewById(R.id.confirmBtn);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.scan_new_locations);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_new_location_scan);
    }

    @Override
    protected void verifyBarcodeForScannedOrder(String orderBarcode) {
        // The duplicate check is local only: scanning "A1" a second time shows the already-scanned
        // dialog without a server call, and currentBarcode keeps its old value.
        boolean exists = newLocations.stream().anyMatch(tr -> tr.equals(orderBarcode));
        if(!exists) {
            // Stored before the request so the reply handler knows which barcode to add.
            this.currentBarcode = orderBarcode;
            ServerRequestUtil.validateScannedBarcode(serviceRequest, this, orderBarcode);
        } else {
            ComboDialog.renderAlertDialog(this, R.string.location_workflow, R.string.location_barcode_already_scanned);
        }
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must exist before initializeSummary hands it to the adapter.
        this.newLocations = new ArrayList<>();

        initializeSummary();
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // getSerializable returns null when the extra is absent, and that null is then passed
        // along with the confirm request.
        this.location_workflow_instanceid = (LocalDateTime) this.extras.getSerializable("location_workflow_instanceid");
    }

    private void updateLocationListWithBarcode() {
        // The null check covers a reply that arrives after currentBarcode was reset; the contains
        // check keeps the list free of duplicates even if validation ran twice for one barcode.
        if (currentBarcode == null || newLocations.contains(currentBarcode)) {
            return;
        }
        newLocations.add(currentBarcode);
        // updateData receives the same list the adapter already holds, so this call mainly makes
        // the view refresh.
        locationAdapter.updateData(newLocations);
    }

    private void initializeSummary() {
        locationAdapter = new ComboStringItemsViewAdapter(this.getApplicationContext(),
                R.layout.listview_item, R.id.stockBinLocation, newLocations);
        newLocationsListView.setAdapter(locationAdapter);
    }

    protected void initializeBarcodeInputEditText() {
        // Only a non-empty field is cleared, and the keyboard is hidden only in that case.
        if (Objects.requireNonNull(barcodeInputEditTxt.getText()).toString().length() > 0) {
            barcodeInputEditTxt.getText().clear();
            // Hide the keyboard if a view has focus:
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }
    }

    private void showPostConfirmationSuccessDialog() {
        Toast.makeText(this, getResources().getString(R.string.location_barcodes_added_successfully), Toast.LENGTH_SHORT).show();
        // Leaves the screen right after the toast, ending this workflow step.
        onBackPressed();
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse rtn, Response response) {
        super.onSuccess(rtn, response);
        switch (rtn) {
           case NEW_LOCATION_BARCODE:
                WarehouseRequestResponse b = (WarehouseRequestResponse) response.body();
                if(b != null) {
                    // A non-empty message from the server means the barcode was rejected; it is
                    // shown and not added. A null or empty message means it was accepted, so it is
                    // added and the field is cleared for the next scan.
                    if(b.getMessage() != null && !b.getMessage().isEmpty()) {
                        ComboDialog.renderAlertDialog(this, R.string.location_workflow, b.getMessage());
                    } else {
                        updateLocationListWithBarcode();
                        initializeBarcodeInputEditText();
                    }
                }
                currentBarcode = null; // IMPORTANT to reset currentBarcode in all 3 scenarios!
                break;

            case LOCATION_WORKFLOW_UPDATE:
                Integer noOfLines = (Integer) response.body();
                // The body is a row count: exactly 1 counts as success, while 0, 2 or a null body
                // show the update error and keep the screen open.
                if (noOfLines != null && noOfLines == 1) {
                    showPostConfirmationSuccessDialog();
                } else {
                    ComboDialog.renderAlertDialog(this, null, R.string.errorUpdatingBarcodes);
                }
                currentBarcode = null;
                break;
        }
    }

}

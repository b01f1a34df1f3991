/*
 * Lets the user change a production order's status and produced quantity, then sends both to the
 * server. The order header comes from the intent extras in getExtras. setValues fills the fields
 * and starts an asynchronous fetch of the statuses allowed next, and these fill the spinner list
 * after the current status. A status can be chosen in the spinner or by scanning a barcode whose
 * text matches an allowed status id, and both paths write updatedStatus. The update button checks
 * whether anything changed and whether the quantities agree, then posts the header update and goes
 * back to the home page when the server answers OK.
 */
package be.rennetra.combowarehouse.activities.production;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.activities.ComboScannerActivity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.Utils;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigurableProductOrderProcess extends ComboScannerActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = ConfigurableProductOrderProcess.class.getSimpleName();
    /**
     * Set in getExtras, which must run before setValues reads it.
     */
    private ProductionOrderHeader productionOrderEntity;

    private TextView orderNumber;
    private TextView productName;
    private TextView requestedQuantity;
    private EditText producedQuantity;
    private TextView packingUnit;
    private EditText note;
    private Spinner statusSpinner;
    private Button updateStepButton;

    /**
     * This list is shared with the spinner adapter and grows in place, so notifyDataSetChanged
     * makes statuses that arrive later visible.
     */
    private final ArrayList<String> nextAllowedStatusList = new ArrayList<>();
    /**
     * Starts as a single space and is overwritten by a spinner selection or a matching scan.
     */
    private String updatedStatus =" ";

    @Override
    protected void addListeners() {
        updateStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation and the server call go through the checks. The click itself sends
                // nothing.
                checkForExceptionsAndProceed();

            }
        });
    }

    @Override
    protected void mapLayout() {
        orderNumber = findViewById(R.id.orderNumber);
        productName = findViewById(R.id.productName);
        requestedQuantity = findViewById(R.id.requestedQuantity);
        producedQuantity = findViewById(R.id.producedQuantity);
        packingUnit = findViewById(R.id.packingUnit);
        note = findViewById(R.id.note);
        statusSpinner = findViewById(R.id.statusSpinner);
        updateStepButton = findViewById(R.id.updateStep);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.updateOrder);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_configurable_product_order_process);
    }

    @Override
    protected void setValues() {
        // The request runs asynchronously. The current status is added to the list at once, so the
        // adapter built below starts with one entry and gets the rest when the response arrives.
        getNextAllowedStatuses();
        String orderNr = productionOrderEntity.getOrderNr();
        orderNumber.setText(orderNr);

        String productNameWithoutCapitalization = productionOrderEntity.getProduct().getDescription();
        String productDescription = Utils.capitalizeWord(productNameWithoutCapitalization);

        productName.setText(productDescription);
        String requestedQuantityAsString = null;

        if (productionOrderEntity.getRequestedQuantity() != null) {
            requestedQuantityAsString = productionOrderEntity.getRequestedQuantity().toString();

            requestedQuantity.setText(requestedQuantityAsString);
        } else {
            // A missing requested quantity is shown as zero at the app's quantity scale. For
            // example, a scale of 3 shows "0.000".
            requestedQuantityAsString = new BigDecimal(0).setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
            requestedQuantity.setText(requestedQuantityAsString);

        }

        String producedQuantityAsString = null;
        if (productionOrderEntity.getProducedQuantity() != null) {
            producedQuantityAsString = productionOrderEntity.getProducedQuantity().toString();
            producedQuantity.setText(producedQuantityAsString);
        } else {
            producedQuantityAsString = new BigDecimal(0).setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP)
                    .toString();
            producedQuantity.setText(producedQuantityAsString);
        }

        String packingUnitAsString = null;
        if (productionOrderEntity.getPackingUnit() != null) {
            // The label is the description followed by the id in brackets with no space, for
            // example "Box(BX)".
            packingUnitAsString = productionOrderEntity.getPackingUnit().getDescription() + "("
                    + productionOrderEntity.getPackingUnit().getId() + ")";
            packingUnit.setText(packingUnitAsString);
        } else {
            packingUnitAsString = getResources().getString(R.string.notAvailable);
            packingUnit.setText(packingUnitAsString);
        }

        if (productionOrderEntity.getNote() != null) {
            String remarkAsString = productionOrderEntity.getNote();
            note.setText(remarkAsString);
        }

        // The adapter wraps the shared list itself, so statuses added by the callback later show
        // up in the spinner.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                nextAllowedStatusList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(dataAdapter);
        statusSpinner.setOnItemSelectedListener(this);

    }

    @Override
    protected void verifyBarcodeForScannedOrder(String scannedBarcode) {
        // The scanned text must equal an allowed status id exactly, since contains is
        // case-sensitive. updatedStatus is always taken, but the spinner moves only when the scan
        // differs, ignoring case, from the order's current status.
        if (nextAllowedStatusList.contains(scannedBarcode)) {
            updatedStatus = scannedBarcode;
            if (!scannedBarcode.equalsIgnoreCase(productionOrderEntity.getHeaderStatus()
                    .getId())) {
                statusSpinner.setSelection(nextAllowedStatusList.indexOf(updatedStatus));
            }

        } else {
            Log.d(TAG, "Scanned status is :" + scannedBarcode);
            // A scan that matches no allowed status leaves updatedStatus unchanged and shows the
            // scanned text in an alert.
            ComboDialog.renderAlertDialog(this, R.string.productionOrderProcessing, getResources().getString(R.string.invalidStatus, scannedBarcode));
        }

    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // The order is read from the serializable extra with the key "productionOrderEntity".
        productionOrderEntity = (ProductionOrderHeader) extras.getSerializable("productionOrderEntity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getNextAllowedStatuses() {
        // The current status is captured here for use by the asynchronous callback below.
        String currentStatus = productionOrderEntity.getHeaderStatus().getId();

        Call<List<StatusEntity>> statusesCall = serviceRequest.getAllowedStatusFor(currentStatus);
        nextAllowedStatusList.add(currentStatus);

        statusesCall.enqueue(new CallbackWithRetry<List<StatusEntity>>() {
            @Override
            public void onResponse(Call<List<StatusEntity>> call, Response<List<StatusEntity>> response) {

                if (response.isSuccessful()) {
                    List<StatusEntity> statusEntities = response.body();

                    if (null != statusEntities && !statusEntities.isEmpty()) {
                        for (StatusEntity status : statusEntities) {
                            // The current status is skipped, ignoring case, because it was already
                            // added first and would otherwise appear twice.
                            if (!status.getId().equalsIgnoreCase(currentStatus)) {
                                nextAllowedStatusList.add(status.getId());

                            }

                        }
                        ((ArrayAdapter<?>) statusSpinner.getAdapter()).notifyDataSetChanged();
                    } else {
                        // A successful response with a null or empty body is shown as the same
                        // fetch error as an unsuccessful response.
                        ComboDialog.renderAlertDialog(ConfigurableProductOrderProcess.this, R.string.productionOrderProcessing, R.string.errorFetchingStatus);
                    }

                } else {
                    Log.e(TAG, "Error in fetching the next allowed statuses for the current status " + currentStatus);
                    ComboDialog.renderAlertDialog(ConfigurableProductOrderProcess.this, R.string.productionOrderProcessing, R.string.errorFetchingStatus);
                }

            }

            @Override
            public void onFailure(Call<List<StatusEntity>> call, Throwable t) {

                Log.e(TAG, "Failed to fetch the next allowed statuses for the current status from Combo " + currentStatus);
                // On a network failure, the throwable's message is shown as it is.
                ComboDialog.renderAlertDialog(ConfigurableProductOrderProcess.this, R.string.productionOrderProcessing, t.getMessage());

            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // A spinner choice overrides any status set earlier by a scan, and the reverse is also
        // true.
        String item = parent.getItemAtPosition(position).toString();
        Log.d(TAG, "The selected status is :" + item);
        updatedStatus = item;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent arg0) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity for barcode and trigger events and claims the reader. If the
        // scanner is unavailable, only a toast is shown.
        if (barcodeReader != null) {
            // register bar code event listener
            try {
                barcodeReader.addBarcodeListener(this);

                // register trigger event listener
                barcodeReader.addTriggerListener(this);

                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent arg0) {

    }

    @Override
    public void onBackPressed() {
        // Back opens the home page explicitly and finishes this screen, instead of returning to
        // the previous activity.
        Intent intent = new Intent(ConfigurableProductOrderProcess.this, MainHomePage.class);
        startActivity(intent);
        finish();
    }

    private void checkForExceptionsAndProceed() {

        // A blank produced-quantity field counts as zero. Non-numeric text, such as a lone decimal
        // point, asks for a quantity and sends nothing.
        BigDecimal initialProducedQuantity = BigDecimal.ZERO;
        BigDecimal newProducedQuantity = BigDecimal.ZERO;
        BigDecimal requestedQuantity1 = null;
        // The change check compares the chosen status with this status, ignoring case.
        String currentStatus = productionOrderEntity.getHeaderStatus().getId();

        // A null produced quantity on the order counts as zero for the change check.
        if (productionOrderEntity.getProducedQuantity() != null) {
            initialProducedQuantity = productionOrderEntity.getProducedQuantity();

        }

        String producedQuantityText = producedQuantity.getText().toString();
        if (producedQuantityText != null && !producedQuantityText.isEmpty()) {
            try {
                newProducedQuantity = new BigDecimal(producedQuantityText);
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.enterQuantity, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // compareTo ignores scale, so entering "5.0" when the order has 5.00 counts as no change
        // when the status is also the same.
        if (updatedStatus.equalsIgnoreCase(currentStatus) && newProducedQuantity.compareTo(initialProducedQuantity) == 0) {
            Toast.makeText(this, getResources().getString(R.string.noUpdateRequired), Toast.LENGTH_SHORT).show();
        } else if (!updatedStatus.equalsIgnoreCase("STARTED")
                && !updatedStatus.equalsIgnoreCase("FINISHED")
                && !updatedStatus.equalsIgnoreCase("BLOCKED")) {
            // Statuses other than STARTED, FINISHED and BLOCKED are sent without checking the
            // quantity against the requested amount.
            updateProductionOrderStep();
        } else {
            // For these three statuses, the produced quantity must equal the requested quantity
            // unless a note is given or the status is STARTED. A null requested quantity counts as
            // zero.
            requestedQuantity1 = productionOrderEntity.getRequestedQuantity() != null
                    ? productionOrderEntity.getRequestedQuantity() : BigDecimal.ZERO;
            String note1 = note.getText().toString();

            if (requestedQuantity1.compareTo(newProducedQuantity) == 0) {
                updateProductionOrderStep();
            } else if (note1 != null && !note1.trim().isEmpty()) {
                updateProductionOrderStep();
            } else if (note1.trim().length() == 0 && updatedStatus.equalsIgnoreCase("STARTED")) {
                // For example, requested 10, produced 8 and an empty note is sent for STARTED, but
                // FINISHED or BLOCKED with the same values gets the mismatch alert.
                updateProductionOrderStep();
            } else {
                ComboDialog.renderAlertDialog(ConfigurableProductOrderProcess.this, R.string.productionOrderProcessing, R.string.stepQuantityMismatch);
            }
        }
    }

    private void updateProductionOrderStep() {
        showProgressDialog();
        // The produced quantity and the note are sent as the text typed in their fields, not as
        // the parsed BigDecimal.
        String producedQuantityText = producedQuantity.getText().toString();
        String noteTextForStatus = note.getText().toString();

        Call<String> updateOrderStatusCall = serviceRequest.updateHeaderStatusFromAndroid(productionOrderEntity.getHeaderId(),
                producedQuantityText, updatedStatus, noteTextForStatus);

        updateOrderStatusCall.enqueue(new CallbackWithRetry<String>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    hideProgressDialog();
                    String updateStatus = (String) response.body();

                    // Only a body of "OK", in any letter case, counts as success. Any other body
                    // text is shown to the user as the error message.
                    if (updateStatus.equalsIgnoreCase("OK")) {

                        showSuccessDialog();
                    } else {
                        hideProgressDialog();
                        ComboDialog.renderAlertDialog(ConfigurableProductOrderProcess.this, R.string.productionOrderProcessing, updateStatus);

                    }

                } else {
                    hideProgressDialog();
                    ComboDialog.renderAlertDialog(ConfigurableProductOrderProcess.this, R.string.productionOrderProcessing, R.string.errorUpdatingStep);

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                hideProgressDialog();
                ComboDialog.renderAlertDialog(ConfigurableProductOrderProcess.this, R.string.productionOrderProcessing, t.getMessage());

            }
        });

    }

    /**
     * Shows a success toast and then opens the home page.
     */
    private void showSuccessDialog() {

        Toast.makeText(this, R.string.processedSuccessful, Toast.LENGTH_SHORT)
                .show();

        Intent intent = new Intent(this, MainHomePage.class);
        startActivity(intent);
    }

}

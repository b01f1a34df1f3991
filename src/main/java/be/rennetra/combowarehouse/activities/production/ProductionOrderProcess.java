/*
 * Lets a user move one production order to a new status and report its produced quantity and a
 * note, with the status chosen from a spinner or by scanning it. The spinner's list starts with
 * the order's current status and grows when the server answers with the statuses allowed next;
 * spinner picks and accepted scans both write updatedStatus. The update button runs
 * checkForExceptionsAndProceed, which compares the chosen status and entered quantity with the
 * stored order before updateProductionOrderStep sends them. setValues reads productionOrderEntity,
 * so getExtras must have filled it first. An "OK" reply leads back to the home page.
 */
package be.rennetra.combowarehouse.activities.production;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.Utils;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductionOrderProcess extends ComboScannerActivity implements AdapterView.OnItemSelectedListener {

  private static final String TAG = "ConfigurableProductOrderProcess";
  private TextView orderNumber, productName, requestedQuantity, packingUnit;
  private EditText producedQuantity, note;
  private Spinner statusSpinner;
  private Button updateStepButton;
  private AidcManager manager;
  private BarcodeReader barcodeReader;
  private SharedPreferences userSharedPreference;
  private String userNameKey;
  /**
   * Backs the spinner adapter directly, with the current status at index 0 and the server's
   * statuses after it; scans are checked against this same list.
   */
  private final ArrayList<String> nextAllowedStatusList = new ArrayList<>();
  private String credentials = " ";
  /**
   * Starts as a single space, which matches no status, until a spinner pick or an accepted scan
   * replaces it.
   */
  private String updatedStatus = " ";
  private ProgressDialog progressDialog;
  private ProductionOrderHeader productionOrderEntity;
  private ProductionOrderStep currentProcessingStep;

  @Override
  protected void addListeners() {
    updateStepButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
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
    setContentView(R.layout.activity_production_order_process);
  }

  @Override
  protected void setValues() {
    // getNextAllowedStatuses seeds the list and only enqueues the request, so setViewData can
    // still bind the adapter before the reply arrives and calls notifyDataSetChanged on it.
    getNextAllowedStatuses();
    setViewData();

  }

  @Override
  protected void getExtras() {
    super.getExtras();
    productionOrderEntity = (ProductionOrderHeader) extras
      .getSerializable("productionOrderEntity");
    currentProcessingStep = (ProductionOrderStep) extras
      .getSerializable("currentProcessingStep");
  }

  /**
   * The scanned text is treated as a status code and accepted only if the list holds it, with case
   * counted. A scan equal to the current status, ignoring case, sets updatedStatus but leaves the
   * spinner alone. With a list of [OPEN, STARTED], scanning STARTED selects index 1, and
   * onItemSelected then writes the same value again.
   */
  @Override
  protected void verifyBarcodeForScannedOrder(String status) {
    if (nextAllowedStatusList.contains(status)) {
      updatedStatus = status;
      if (!status.equalsIgnoreCase(productionOrderEntity.getHeaderStatus().getId())) {
        statusSpinner.setSelection(nextAllowedStatusList.indexOf(updatedStatus));
      }
    } else {
      Log.d(TAG, "Scanned status is :" + status);
      Toast.makeText(this, getResources().getString(R.string.invalidStatus, status), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  private void getNextAllowedStatuses() {

    String orderStatus = productionOrderEntity.getHeaderStatus().getId();
    Call<List<StatusEntity>> allowedStatuses = serviceRequest
      .getAllowedStatusFor(orderStatus);
    // Added before the request so the current status is always at index 0 and stays selectable
    // even when the request fails.
    nextAllowedStatusList.add(orderStatus);
    allowedStatuses.enqueue(new CallbackWithRetry<List<StatusEntity>>() {
      @Override
      public void onResponse(Call<List<StatusEntity>> call, Response<List<StatusEntity>> response) {
        if (response.isSuccessful()) {
          List<StatusEntity> enumEntityList = response.body();
          // A null or empty body counts as an error, and the list keeps only the current status.
          if (enumEntityList != null && !enumEntityList.isEmpty()) {
            for (StatusEntity enumEntity : enumEntityList) {
              nextAllowedStatusList.add(enumEntity.getId());
            }
            ((ArrayAdapter<?>) statusSpinner.getAdapter()).notifyDataSetChanged();
          } else {
            Toast.makeText(ProductionOrderProcess.this, R.string.errorFetchingStatus, Toast.LENGTH_SHORT).show();
          }
        } else {
          Log.e(TAG, "Error in fetching the next allowed statuses for the current status " + orderStatus);
          Toast.makeText(ProductionOrderProcess.this, R.string.errorFetchingStatus, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Call<List<StatusEntity>> call, Throwable t) {
        Log.e(TAG, "Failed to fetch the next allowed statuses for the current status from Combo "
          + orderStatus);
        Toast.makeText(ProductionOrderProcess.this, t.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });

  }

  /**
   * Fills the form from the order. Each quantity is rounded HALF_UP to Utils.getQuantityScale(),
   * and a null quantity shows as zero at that scale; with a scale of 2, 12.345 shows as 12.35 and
   * null as 0.00. A null note leaves the field as it is.
   */
  private void setViewData() {
    String orderNr = productionOrderEntity.getOrderNr();
    orderNumber.setText(orderNr);
    productName.setText(Utils.capitalizeWord(productionOrderEntity.getProduct().getDescription()));

    if (productionOrderEntity.getRequestedQuantity() != null) {
      String initialValue = productionOrderEntity.getRequestedQuantity()
        .setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
      requestedQuantity.setText(initialValue);
    } else {
      String initialValue = new BigDecimal(0)
        .setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
      requestedQuantity.setText(initialValue);
    }
    if (productionOrderEntity.getProducedQuantity() != null) {
      String assignedQ = productionOrderEntity.getProducedQuantity()
        .setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
      producedQuantity.setText(assignedQ);
    } else {
      String assignedQ = new BigDecimal(0)
        .setScale(Utils.getQuantityScale(), RoundingMode.HALF_UP).toString();
      producedQuantity.setText(assignedQ);
    }
    if (productionOrderEntity.getPackingUnit() != null) {
      packingUnit.setText(productionOrderEntity.getPackingUnit().getDescription());
    } else {
      packingUnit.setText(getResources().getString(R.string.notAvailable));
    }
    if (productionOrderEntity.getNote() != null) {
      note.setText(productionOrderEntity.getNote());
    }
    // The adapter wraps the same list instance, so statuses added later appear once the adapter is
    // notified.
    ArrayAdapter<String> adapter = new ArrayAdapter<>(ProductionOrderProcess.this, android.R.layout.simple_spinner_item, nextAllowedStatusList);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    statusSpinner.setAdapter(adapter);
    statusSpinner.setOnItemSelectedListener(this);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
    // The spinner item's string becomes the status that will be sent.
    String selectedFromSpinner = parent.getItemAtPosition(position).toString();
    Log.d(TAG, "The selected status is :" + selectedFromSpinner);
    updatedStatus = selectedFromSpinner;
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    //  this method is empty.
  }

  /**
   * Takes back the listeners and the claim dropped in onPause; with no reader yet, nothing
   * happens.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (barcodeReader != null) {
      try {
        barcodeReader.addBarcodeListener(this);
        barcodeReader.addTriggerListener(this);
        barcodeReader.claim();
      } catch (ScannerUnavailableException e) {
        e.printStackTrace();
        Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Drops the listeners and releases the claim taken in onResume or at creation.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (barcodeReader != null) {
      barcodeReader.removeBarcodeListener(this);
      barcodeReader.removeTriggerListener(this);
      barcodeReader.release();
    }
  }

  /**
   * Only listeners are removed here; the claim was already released in onPause.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (barcodeReader != null) {
      barcodeReader.removeBarcodeListener(this);
      barcodeReader.removeTriggerListener(this);
    }
  }

  @Override
  public void onFailureEvent(BarcodeFailureEvent arg0) {

  }

  @Override
  public void onTriggerEvent(TriggerStateChangeEvent arg0) {

  }

  /**
   * AidcManager.create answers asynchronously, so the reader exists only inside the callback.
   * There it is built, configured through Utils.setBarcodeProperties, wired to this activity's
   * listeners and claimed. A failure at any step shows and logs the message, and barcodeReader may
   * then be left null or unclaimed.
   */
  private void createBarcodeReader() {
    AidcManager.create(getApplicationContext(), new AidcManager.CreatedCallback() {

      @Override
      public void onCreated(AidcManager aidcManager) {
        manager = aidcManager;
        try {
          // create the barcodeReader
          barcodeReader = manager.createBarcodeReader();
          Utils.setBarcodeProperties(barcodeReader);

          barcodeReader.addBarcodeListener(ProductionOrderProcess.this);
          barcodeReader.addTriggerListener(ProductionOrderProcess.this);

          barcodeReader.claim();
        } catch (InvalidScannerNameException e) {
          Toast.makeText(ProductionOrderProcess.this, "Invalid Scanner Name Exception: "
            + e.getMessage(), Toast.LENGTH_SHORT).show();
          Log.e(TAG,
            "Exception occurred while applying the barcode properties");
          Log.e(TAG, e.getMessage());
        } catch (Exception e) {
          Toast.makeText(ProductionOrderProcess.this, "Exception: "
            + e.getMessage(), Toast.LENGTH_SHORT).show();
          Log.e(TAG, e.getMessage());
        }
      }
    });
  }

  /**
   * Opens the home page with the credentials and userNameKey fields as they stand, without calling
   * super.
   */
  @Override
  public void onBackPressed() {
    Intent mainActivityIntent = new Intent(this, MainHomePage.class);
    mainActivityIntent.putExtra("credentials", credentials);
    mainActivityIntent.putExtra("userNameKey", userNameKey);
    startActivity(mainActivityIntent);
  }


  /**
   * Decides whether the entered values may be sent. An empty quantity field counts as zero.
   * Nothing is sent when the status is unchanged and the quantity is numerically equal, so 5 and
   * 5.00 match. For STARTED, FINISHED and BLOCKED the entered quantity must equal the requested
   * one unless a non-blank note is given or the status is STARTED. With 10 requested, 8 entered
   * and FINISHED, a blank note gives the mismatch message, while the note "short" lets the update
   * go.
   */
  private void checkForExceptionsAndProceed() {
    BigDecimal storedProduced = new BigDecimal(0);
    BigDecimal enteredProduced = new BigDecimal(0);

    String existingStatus = productionOrderEntity.getHeaderStatus().getId();

    if (productionOrderEntity.getProducedQuantity() != null) {
      storedProduced = productionOrderEntity.getProducedQuantity();
    }
    String enteredProducedString = producedQuantity.getText().toString();
    if (!enteredProducedString.isEmpty()) {
      // Text that does not parse as a BigDecimal, such as a lone decimal point, asks for a
      // quantity and sends nothing.
      try {
        enteredProduced = new BigDecimal(enteredProducedString);
      } catch (NumberFormatException e) {
        Toast.makeText(ProductionOrderProcess.this, R.string.enterQuantity, Toast.LENGTH_SHORT).show();
        return;
      }
    }

    // compareTo ignores scale, where equals would treat 5 and 5.00 as different.
    if (updatedStatus.equalsIgnoreCase(existingStatus) && (enteredProduced.compareTo(storedProduced) == 0)) {
      Toast.makeText(ProductionOrderProcess.this,
        getResources().getString(R.string.noUpdateRequired), Toast.LENGTH_SHORT).show();
    } else if (updatedStatus.equalsIgnoreCase("STARTED")
      || updatedStatus.equalsIgnoreCase("FINISHED") || updatedStatus.equalsIgnoreCase("BLOCKED")) {
      // A null requested quantity is compared as zero, so only an entry of zero matches it.
      BigDecimal stepQuantity = productionOrderEntity.getRequestedQuantity();
      if (stepQuantity == null) {
        stepQuantity = new BigDecimal(0);
      }
      String noteString = note.getText().toString();
      // A quantity equal to the requested one is sent with or without a note.
      if (stepQuantity.compareTo(enteredProduced) == 0) {
        // update order Quantity to Combo
        updateProductionOrderStep();
      } else if (!noteString.trim().isEmpty()) {
        //update order Quantity to Combo along with Note
        updateProductionOrderStep();
      } else if (noteString.trim().length() == 0 && updatedStatus.equalsIgnoreCase("STARTED")) {
        // Reached only with a blank note, since any other note was handled above; STARTED may
        // be sent with any quantity.
        updateProductionOrderStep();
      } else {
        // Reached only for FINISHED or BLOCKED with a blank note and a quantity other than the
        // requested one.
        Toast.makeText(ProductionOrderProcess.this,
          getResources().getString(R.string.stepQuantityMismatch), Toast.LENGTH_SHORT).show();
      }
    } else {
      // Statuses outside the three named ones are sent without a quantity check.
      updateProductionOrderStep();
    }
  }

  /**
   * Sends the raw text of the quantity and note fields, not the parsed BigDecimal, so an empty
   * field goes out as an empty string. The item id, consumed quantity and reason come from
   * currentProcessingStep, and getConsumedQuantity() must be non-null for its toString calls. The
   * progress dialog stays up until a callback hides it.
   */
  private void updateProductionOrderStep() {
    showProgressDialog();
    String producedQuantityString = producedQuantity.getText().toString();
    String noteString = note.getText().toString();

    Log.d(TAG, "Order header id: " + productionOrderEntity.getHeaderId());
    Log.d(TAG, "producedQuantityString: " + producedQuantityString);
    Log.d(TAG, "noteString: " + noteString);
    Log.d(TAG, "item Id: " + currentProcessingStep.getItemId());
    Log.d(TAG, "consumedQuantityString: " + currentProcessingStep.getConsumedQuantity().toString());
    Log.d(TAG, "order update reason: " + currentProcessingStep.getReason());
    Log.d(TAG, "order status: " + updatedStatus);
    Call<String> apiCall =
      serviceRequest.updateOrderFromAndroid(productionOrderEntity.getHeaderId(),
        producedQuantityString, noteString, currentProcessingStep.getItemId(),
        currentProcessingStep.getConsumedQuantity().toString(),
        currentProcessingStep.getReason(), updatedStatus);
    apiCall.enqueue(new CallbackWithRetry<String>() {
      @Override
      public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
          // Hidden before the body is checked, so both outcomes of a successful response close the
          // dialog.
          hideProgressDialog();
          String responseString = (String) response.body();
          System.out.println("Response received :" + responseString);
          // Only a body equal to "OK", ignoring case, counts as success; any other text is shown
          // to the user as is.
          if (responseString.equalsIgnoreCase("OK")) {
            showSuccessDialog();
          } else {
            hideProgressDialog();
            Toast.makeText(ProductionOrderProcess.this, responseString, Toast.LENGTH_SHORT).show();
          }
        } else {
          hideProgressDialog();
          Toast.makeText(ProductionOrderProcess.this,
            getResources().getString(R.string.errorUpdatingStep), Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        t.printStackTrace();
        hideProgressDialog();
        Toast.makeText(ProductionOrderProcess.this, t.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Confirms with a toast and opens the home page without the extras that onBackPressed passes.
   */
  private void showSuccessDialog() {
    Toast.makeText(ProductionOrderProcess.this, R.string.processedSuccessful,
      Toast.LENGTH_SHORT).show();

    Intent mainActivityIntent = new Intent(this, MainHomePage.class);
    startActivity(mainActivityIntent);
  }

}

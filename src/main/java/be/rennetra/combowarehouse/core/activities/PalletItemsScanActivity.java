/*
 * Adds pallet (container) handling to item scanning: while a pallet is set but not yet confirmed
 * by the server, item scans and the done button are refused. A pallet code comes from the
 * PalletScanUtil dialog or from stored pallet details. It is looked up on the server by barcode
 * and then by SSCC, and a found container is checked against the orders it is already linked to
 * before setPallet applies it. setPallet keeps the shown pallet, the verified flag, the container
 * of the item or production header and the stored pallet details in step.
 */
package be.rennetra.combowarehouse.core.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitBarcode;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.PalletScanUtil;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public abstract class PalletItemsScanActivity<T extends OrderHeader, I extends OrderItem>
    extends OrderItemsScanActivity<T, I> {

  private static final String TAG = PalletItemsScanActivity.class.getSimpleName();

  protected Button scanPalletButton;
  protected LinearLayout palletLayout;
  private TextView currentPallet;
  /**
   * Null when no pallet is set; a non-empty value while isPalletVerified is false blocks item
   * scans and the done button.
   */
  protected String currentPalletBarcode = null;
  protected Button removePallet;
  private TextInputEditText palletBarcodeViewInDialog;
  private AlertDialog palletScanDialog;
  /**
   * Becomes true only when setPallet applies a container taken from a server response.
   */
  protected boolean isPalletVerified;
  private ImageView verifiedPallet;
  /**
   * Set by the scan pallet button and cleared when the dialog's code is processed; while true,
   * scanner input is routed into an open pallet dialog.
   */
  private boolean enablePalletScan = false;
  private AlertDialog containerWarningDialog;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  protected void getExtras() {
    super.getExtras();
  }

  @Override
  protected String getActionBarTitle() {
    return getResources().getString(R.string.itemsScan);
  }

  @Override
  protected void mapLayout() {
    super.mapLayout();

    palletLayout = findViewById(R.id.palletLayout);
    currentPallet = findViewById(R.id.currentPallet);
    verifiedPallet = findViewById(R.id.verifiedPallet);
    scanPalletButton = findViewById(R.id.scanPalletButton);
    removePallet = findViewById(R.id.removePalletBtn);


    currentPallet.setVisibility(View.VISIBLE);
    verifiedPallet.setVisibility(View.VISIBLE);
    scanPalletButton.setVisibility(View.VISIBLE);
  }

  @Override
  protected void addListeners() {
    super.addListeners();
    scanItemsDoneButton.setOnClickListener(view -> {
      // With an unverified pallet the user is told to scan the pallet first; with no pallet, or a
      // verified one, the item goes on to the exception checks.
      if (!TextUtils.isEmpty(currentPalletBarcode) && !isPalletVerified) {
        Toast.makeText(this, R.string.scanPalletBarcode, Toast.LENGTH_SHORT).show();

      } else {
        checkForExceptionsAndProceed();
      }
    });

    scanPalletButton.setOnClickListener(view -> {
      enablePalletScan = true;
      scanPalletBarcodeDialog();
    });

    removePallet.setOnClickListener(view -> {
      palletLayout.setVisibility(View.GONE);
      // Clears the pallet everywhere, stored pallet details included, so setValues will not
      // restore it later.
      setPallet(null, false);
    });
  }

  @Override
  protected void setValues() {
    super.setValues();
    // Restores the pallet stored by an earlier setPallet and checks it on the server again;
    // OrdersViewActivity.onResume empties that store.
    if ((currentPalletBarcode = Utils.getPalletDetails(mContext).getPalletBarcode()) != null) {
      checkAndUpdatePallet(currentPalletBarcode);
    }
  }

  @Override
  protected void toggleVisibility() {
    super.toggleVisibility();
    palletLayout.setVisibility(View.GONE);
  }

  private void scanPalletBarcodeDialog() {
    // A new PalletScanUtil is built for each dialog with the current item, header and pallet
    // views. Its dialog and text field are kept so that scanner input and server replies can reach
    // them.
    PalletScanUtil palletScanUtil = new PalletScanUtil(this, currentProcessingItem,
        processingEntity.getCurrentProcessingHeader(), headerID, currentPallet,
        currentPalletBarcode, verifiedPallet, removePallet);
    palletScanUtil.scanPalletBarcodeDialog();
    palletBarcodeViewInDialog = palletScanUtil.getPalletBarcodeViewInDialog();
    palletScanDialog = palletScanUtil.getPalletScanDialog();
  }


  private void processPalletBarcode() {
    enablePalletScan = false;
    // The flag is already cleared, so an empty code only warns, and further scans are not fed to
    // the dialog until the pallet button is pressed again.
    String pallet = Objects.requireNonNull(palletBarcodeViewInDialog.getText()).toString();
    if (!pallet.isEmpty()) {
      checkAndUpdatePallet(pallet);
    } else {
      Toast.makeText(this, R.string.invalidPallet, Toast.LENGTH_SHORT).show();
    }
  }

  private void checkAndUpdatePallet(String pallet) {
    // The progress dialog is hidden again in onSuccess.
    showProgressDialog();
    ServerRequestUtil.getContainerWithBarcode(serviceRequest, this, currentProcessingItem, pallet);
  }

  @Override
  protected void verifyBarcodeForScannedOrder(String nonMatchedBarCode) {
    // In manual mode scanner codes are used only for the pallet dialog. Otherwise a code fills the
    // dialog when it is open and pallet scanning is enabled, and counts as an item barcode when it
    // is not.
    if (manualMode) {
      if (enablePalletScan && palletScanDialog != null && palletScanDialog.isShowing()) {
        palletBarcodeViewInDialog.setText(nonMatchedBarCode);
        processPalletBarcode();
      }
    } else {
      if (enablePalletScan && palletScanDialog != null && palletScanDialog.isShowing()) {
        palletBarcodeViewInDialog.setText(nonMatchedBarCode);
        processPalletBarcode();
      } else {
        verifyItemBarcode(nonMatchedBarCode);
      }
    }
  }

  @Override
  protected boolean verifyItemBarcode(String scannedBarCode) {
    AndroidPackingUnitBarcode packingUnitBarCode = null;

    // Same rule as the done button: a pallet that is set but unverified refuses the scan.
    if (currentPalletBarcode != null && !TextUtils.isEmpty(currentPalletBarcode)
        && !isPalletVerified) {
      Toast.makeText(this, R.string.scanPalletBarcode, Toast.LENGTH_SHORT).show();
      return false;
    } else {
      if (processingEntity.getProduct() != null) {
        packingUnitBarCode = processingEntity.getProduct().findMatchingPackingUnit(scannedBarCode);
      }

      // Each match adds the packing unit's quantity, so 12 already scanned plus a unit of 6 gives
      // 18.
      if (packingUnitBarCode != null) {
        quantityAlreadyScanned =
            quantityAlreadyScanned.add(packingUnitBarCode.getQuantityInPPU());
        qtyScanned.setText(quantityAlreadyScanned.toString());
        checkAndUpdateItemScanDetailView();
        return true;
      }

      Toast.makeText(this, getResources().getString(R.string.validBarcode), Toast.LENGTH_SHORT)
          .show();
      return false;
    }
  }

  /**
   * The container goes to the current item when there is one. Without an item only a
   * ProductionOrderHeader receives it, and any other header is left unchanged.
   */
  private void setContainer(ContainerEntity palletObtained) {
    if (currentProcessingItem != null) {
      currentProcessingItem.setContainer(palletObtained);
    } else if (currentProcessingHeader != null
        && currentProcessingHeader instanceof ProductionOrderHeader) {
      ((ProductionOrderHeader) currentProcessingHeader).setContainer(palletObtained);
    }
  }

  /**
   * isServerResponse decides the verified state. True shows the check mark and lets item scans
   * through. False shows the pallet but keeps item scans blocked until it is verified.
   */
  protected void setPallet(ContainerEntity palletObtained, boolean isServerResponse) {
    if (palletObtained != null) {
      currentPalletBarcode = palletObtained.getContainerBarCode();
      currentPallet.setError(null);
      currentPallet.setText(currentPalletBarcode);
      if (isServerResponse) {
        isPalletVerified = true;
        verifiedPallet.setImageResource(R.drawable.check_circle);
      } else {
        isPalletVerified = false;
        verifiedPallet.setImageDrawable(null);
      }

      setContainer(palletObtained);
      //Set the current pallet in Utils..
      Utils.setPalletDetails(currentPalletBarcode, mContext);
      palletLayout.setVisibility(View.VISIBLE);
    } else {
      currentPalletBarcode = null;
      currentPallet.setText(null);
      isPalletVerified = false;
      setContainer(null);
      // Clearing the stored details too keeps setValues from restoring a removed pallet.
      Utils.setPalletDetails(null, mContext);
      palletLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Warns that the container is already assigned to other orders.
   */
  private void duplicateContainerDialog(ContainerEntity responseReceivedFromServer) {
    containerWarningDialog = ComboDialog.renderWarningDialog(this,
        R.string.containerAssigned,
        getString(R.string.confirmContainerAssignedUsage,
            responseReceivedFromServer.getContainerBarCode(),
            responseReceivedFromServer.getLinkedOrders()),
        R.string.okButton,
        R.string.cancelButton,
        null,
        (dialogInterface, i) -> {
          // Accepting the warning applies the container as verified; cancelling leaves the current
          // pallet unchanged, but drops a stored pallet that is still unverified so it blocks nothing.
          setPallet(responseReceivedFromServer, true);
          containerWarningDialog.dismiss();
        }, (dialogInterface, i) -> {
          if (!isPalletVerified) {
            currentPalletBarcode = null;
          }
          containerWarningDialog.dismiss();
        },
        null).create();
    containerWarningDialog.show();
  }

  private void processContainerResponse(ContainerEntity responseReceivedFromServer) {
    // The pallet dialog closes as soon as a container arrives, before the linked-order check runs.
    if (palletScanDialog != null) {
      palletScanDialog.dismiss();
    }
    // The warning path applies only when the container lists linked orders and is linked to the
    // same kind of order as the current item: picking for a PickingOrderItem, shipping for a
    // ShippingItem.
    if (responseReceivedFromServer.getLinkedOrders() != null
        && !responseReceivedFromServer.getLinkedOrders().isEmpty()
        && ((responseReceivedFromServer.isLinkedToPicking()
        && currentProcessingItem instanceof PickingOrderItem)
        || (responseReceivedFromServer.isLinkedToShipping()
        && currentProcessingItem instanceof ShippingItem))) {
      // The comma-separated list is compared exactly with headerID. For 'A1,B2' and header 'B2'
      // the pallet is applied directly; for header 'C3' the warning dialog opens instead.
      List<String> linkedOrders =
          Arrays.asList(responseReceivedFromServer.getLinkedOrders().split(","));
      boolean isContainerUsedForSameOrder =
          linkedOrders.stream().anyMatch(order -> order.equals(headerID));
      if (!isContainerUsedForSameOrder) {
        duplicateContainerDialog(responseReceivedFromServer);
        return;
      }
    }
    setPallet(responseReceivedFromServer, true);
  }

  @Override
  public void onSuccess(ServerRequestUtil.ServerRequestReponse reponse, Response response) {
    hideProgressDialog();
    // The superclass handles the response first; the cases below add pallet handling for container
    // and order item replies.
    super.onSuccess(reponse, response);
    switch (reponse) {
      case CONTAINERSSCC:
        ContainerEntity responseReceivedFromServer = (ContainerEntity) response.body();
        if (responseReceivedFromServer != null) {
          processContainerResponse(responseReceivedFromServer);
        } else {
          hideProgressDialog();
          Toast.makeText(this, getResources().getString(R.string.noPalletWithBcode),
              Toast.LENGTH_SHORT).show();
          // Re-enables the pallet dialog's neutral button after a failed lookup.
          if (palletScanDialog != null) {
            palletScanDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
          }
        }
        break;
      case CONTAINERBARCODE:
        ContainerEntity responseObtained = (ContainerEntity) response.body();
        if (responseObtained != null) {
          processContainerResponse(responseObtained);
        } else {
          // A failed barcode lookup falls back to an SSCC lookup. It uses the dialog's text once a
          // dialog has been built, and otherwise the current pallet barcode, as when the pallet
          // was restored in setValues.
          String containerBarCode = palletBarcodeViewInDialog != null
              ? Objects.requireNonNull(palletBarcodeViewInDialog.getText()).toString()
              : currentPalletBarcode;
          //Find with server
          ServerRequestUtil.getOrderContainerWithSSCC(serviceRequest, this, containerBarCode);
        }
        break;
      case ORDERITEM:
        // An order item's container replaces the pallet only when it differs from the stored one.
        // It is applied unverified, so item scans stay blocked until the pallet is verified.
        String palletBarCode = Utils.getPalletDetails(mContext).getPalletBarcode();
        OrderItem orderItem = (OrderItem) response.body();
        if (orderItem != null && orderItem.getContainer() != null) {
          String containerBarCodePallet = orderItem.getContainer().getContainerBarCode();
          if (palletBarCode != null && containerBarCodePallet.equals(palletBarCode)) {

          } else {
            setPallet(orderItem.getContainer(), false);
          }
        }
        break;
      default:
        break;
    }
  }

  protected abstract void getOrderItem(String barcode);

}

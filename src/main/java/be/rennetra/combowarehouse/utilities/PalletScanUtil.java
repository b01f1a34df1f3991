/*
 * Runs the pallet (container) barcode step of a scan screen. A dialog collects a barcode, which is
 * either matched against a supplied list of containers and handed to the activity through its
 * pallet-type callback, or sent to the server through ServerRequestUtil. The server's answer
 * returns through processContainerResponse, which may ask for confirmation when the container is
 * linked to other orders. setPallet then records the barcode, attaches the container to the
 * current item or production header and shows the pallet row. enablePalletScan is set right after
 * the dialog opens and cleared whenever one of its buttons is handled.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.pallets.CreatePallet;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ShippingItem;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Utility class for Pallet Handling
 */
public class PalletScanUtil<I extends OrderItem> implements ComboDialog.ComboDialogInterface {
    // Pallet Related Structures
    protected String currentPalletBarcode;
    /**
     * Set true only by setPallet with a non-null entity and verified true; cleared when the pallet
     * is removed.
     */
    protected boolean isPalletVerified;
    private boolean enablePalletScan;
    /**
     * Compared with each comma-separated entry of a container's linked orders to decide whether
     * the container already belongs to this order.
     */
    private String headerID;
    /**
     * Takes precedence over the header when a container is attached, and its concrete type
     * (picking or shipping) decides whether the linked-order check runs.
     */
    private I currentProcessingItem;
    /**
     * Used only when there is no current item, and only if it is a ProductionOrderHeader.
     */
    private OrderHeader currentProcessingHeader;
    private TextView currentPallet;
    private ImageView verifiedPallet;
    // mActivity
    private ComboActivity mActivity;
    //Layout
    private LinearLayout palletLayout;
    private Button scanPalletButton;
    private Button removePallet;
    // Dialog Layout
    private TextInputLayout palletInputLayout;
    private TextInputEditText palletBarcodeViewInDialog;
    private AlertDialog palletScanDialog;
    /**
     * Assigned only by the list-based constructor, by casting the activity, so that activity must
     * implement the interface or construction throws ClassCastException.
     */
    private CreatePalletDialog.PalletTypeInterface palletTypeInterface;
    /**
     * When non-empty, scanned barcodes are matched locally against this list instead of being sent
     * to the server.
     */
    private List<ContainerEntity> refContainers;
    /**
     * Dialog title resource; stays null when the item-based constructor is used.
     */
    private Integer title;

    {
        // This initializer runs before either constructor body, so the item-based constructor then
        // replaces currentPalletBarcode with its argument.
        enablePalletScan = false;
        currentPalletBarcode = null;
    }

    /**
     * mapLayout runs last and replaces the passed view references with the views found by id in
     * the activity layout.
     */
    public PalletScanUtil(ComboActivity mActivity, I currentProcessingItem, OrderHeader currentProcessingHeader, String headerID, TextView currentPallet, String currentPalletBarcode, ImageView verifiedPallet, Button removePallet) {
        this.mActivity = mActivity;
        this.currentProcessingItem = currentProcessingItem;
        this.currentProcessingHeader = currentProcessingHeader;
        this.headerID = headerID;
        this.currentPallet = currentPallet;
        this.currentPalletBarcode = currentPalletBarcode;
        this.verifiedPallet = verifiedPallet;
        this.removePallet = removePallet;
        mapLayout();
    }

    /**
     * List mode has no item or header, so setContainer stores nothing; a match is delivered to the
     * activity instead.
     */
    public PalletScanUtil(ComboActivity mActivity, List<ContainerEntity> refContainers, Integer title) {
        this.mActivity = mActivity;
        palletTypeInterface = (CreatePalletDialog.PalletTypeInterface) mActivity;
        this.refContainers = refContainers;
        this.title = title;
        mapLayout();
    }

    public AlertDialog getPalletScanDialog() {
        return palletScanDialog;
    }

    public TextInputEditText getPalletBarcodeViewInDialog() {
        return palletBarcodeViewInDialog;
    }

    public boolean isEnablePalletScan() {
        return enablePalletScan;
    }

    /**
     * findViewById returns null for an id missing from the current layout, and setPallet or
     * removePallet would then fail on that view.
     */
    private void mapLayout() {
        palletLayout = mActivity.findViewById(R.id.palletLayout);
        currentPallet = mActivity.findViewById(R.id.currentPallet);
        verifiedPallet = mActivity.findViewById(R.id.verifiedPallet);
        scanPalletButton = mActivity.findViewById(R.id.scanPalletButton);
        removePallet = mActivity.findViewById(R.id.removePalletBtn);
    }

    /**
     * Dialog to Scan Container/Pallet BarCode
     */
    public void scanPalletBarcodeDialog() {
        // The final listener belongs to the cancel button: it clears the scan flag before closing
        // the dialog.
        AlertDialog.Builder builder = ComboDialog.renderScanDialog(mActivity, null, title, R.string.submitButton, R.string.cancelButton, this, null, (di, which) -> {
            enablePalletScan = false;
            di.cancel();
        });

        // A blank barcode skips creation; the neutral button still closes the dialog through
        // AlertDialog's default dismissal.
        builder.setNeutralButton(R.string.createPallet, (di, which) -> {
            enablePalletScan = false;
            String barcode = Objects.requireNonNull(palletBarcodeViewInDialog.getText()).toString();
            if (validatePalletBarcode(barcode))
                callCreatePalletActivity(barcode);
        });

        palletScanDialog = builder.create();
        // The positive handler is replaced after showing so that pressing it no longer
        // auto-dismisses, which keeps the dialog open on a failed lookup; create-pallet starts
        // disabled and is enabled only after a miss in the reference list.
        palletScanDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                palletScanDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enablePalletScan = false; // Disable Pallet Scan Before Processing
                        processPalletBarcode();
                    }
                });
                palletScanDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false); // Disable Create Pallet Button
            }
        });

        palletScanDialog.show();
        enablePalletScan = true;
    }

    /**
     * Validates Pallet Barcode
     */
    private boolean validatePalletBarcode(String barcode) {
        // Whitespace-only input counts as blank, e.g. "   " trims to length 0 and returns false.
        if (barcode != null && barcode.trim().length() != 0)
            return true;
        return false;
    }

    /**
     * Process Check Pallet Barcode
     */
    public void processPalletBarcode() {
        enablePalletScan = false;
        // Empty text shows the invalid-pallet toast and leaves the dialog open for another scan.
        String barcode = Objects.requireNonNull(palletBarcodeViewInDialog.getText()).toString();
        if (!barcode.isEmpty()) {
            if (refContainers != null && !refContainers.isEmpty()) { //If chosen pallet need to be from a predefined list
                // Picks the first container whose barcode equals the input exactly, with case and
                // spacing significant.
                ContainerEntity entity = this.refContainers.stream().filter(container -> container.getContainerBarCode().equals(barcode)).findFirst().orElse(null);
                if (entity != null) {
                    this.palletTypeInterface.setContainer(entity);
                    // This path does not call setPallet; the activity callback owns the chosen
                    // container.
                    palletScanDialog.cancel();
                } else {
                    Toast.makeText(mActivity, R.string.noMatchingPalletInPickingOrder, Toast.LENGTH_SHORT).show();
                    palletScanDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true); // Allow creating a new pallet
                }
            } else {
                // The dialog stays open here; processContainerResponse dismisses it when the
                // server answers.
                checkAndUpdatePallet(barcode);
            }
        } else
            Toast.makeText(mActivity, R.string.invalidPallet, Toast.LENGTH_SHORT).show();
    }

    //Check the Container with Barcode and update the PalletScan View
    private void checkAndUpdatePallet(String barcode) {
        mActivity.showProgressDialog();
        ServerRequestUtil.getContainerWithBarcode(mActivity.getServiceRequest(), mActivity, currentProcessingItem, barcode);
    }

    /**
     * Forward to Create Pallet Activity
     */
    private void callCreatePalletActivity(String barcode) {
        // With a reference list, creation goes through a pallet dialog and the typed barcode is
        // not passed on; otherwise CreatePallet receives it as the "palletBarcode" extra.
        if (refContainers != null && !refContainers.isEmpty()) { //If chosen pallet need to be from a predefined list
            Utils.createPalletDialog(mActivity, mActivity.getServiceRequest(), false);
        } else {
            Intent palletIntent = new Intent(mActivity, CreatePallet.class);
            palletIntent.putExtra("palletBarcode", barcode);
            mActivity.startActivity(palletIntent);
        }
    }

    /**
     * Process the Container Response
     */
    public void processContainerResponse(ContainerEntity entity) {
        // The null check covers responses that arrive when no scan dialog was ever built.
        if (palletScanDialog != null)
            palletScanDialog.dismiss();

        // Confirmation is considered only when an item exists, the linked-order text is non-empty,
        // and the container is linked to picking with a picking item or to shipping with a
        // shipping item. Example: linked orders "A12,B7" with headerID "B7" splits to
        // ["A12","B7"], matches, and sets the pallet directly; headerID "C3" raises the warning.
        // Entries are not trimmed, so "A12, B7" yields " B7".
        if ((currentProcessingItem != null) && (entity.getLinkedOrders() != null && !entity.getLinkedOrders().isEmpty())
                && ((entity.isLinkedToPicking() && currentProcessingItem instanceof PickingOrderItem) || (entity.isLinkedToShipping() && currentProcessingItem instanceof ShippingItem))) { // only for Picking & Shipping
            // Linked Order is not Current Order - Confirmation with User Required - duplicateContainerDialog()
            if (!Arrays.asList(entity.getLinkedOrders().split(",")).stream().anyMatch(linkedOrder -> linkedOrder.equals(headerID)))
                duplicateContainerDialog(entity);
            else
                setPallet(entity, true);
        } else
            setPallet(entity, true);
    }

    /**
     * Duplicate Container Linked To Other Dialog
     */
    private void duplicateContainerDialog(ContainerEntity entity) {
        // OK adopts the container as verified; cancel leaves the existing pallet unchanged.
        ComboDialog.renderWarningDialog(mActivity, R.string.containerAssigned, mActivity.getString(R.string.confirmContainerAssignedUsage, entity.getContainerBarCode(), entity.getLinkedOrders()),
                R.string.okButton, R.string.cancelButton, null, (di, which) -> {
                    setPallet(entity, true);
                    di.cancel();
                }, (di, which) -> {
                    di.cancel();
                }, null).show();
    }

    //Set Container on Items
    private void setContainer(ContainerEntity entity) {
        // A null entity passes through here as well, clearing the container on the item or header.
        if (currentProcessingItem != null)
            currentProcessingItem.setContainer(entity);
        else if (currentProcessingHeader != null && currentProcessingHeader instanceof ProductionOrderHeader)
            ((ProductionOrderHeader) currentProcessingHeader).setContainer(entity);
    }

    /**
     * Set Pallet BarCode
     */
    private void setPallet(ContainerEntity entity, boolean verified) {
        // The null branch is the removal path used by removePallet, hiding the row and resetting
        // the stored barcode.
        if (entity != null) {
            currentPalletBarcode = entity.getContainerBarCode();
            currentPallet.setError(null);
            currentPallet.setText(currentPalletBarcode);
            if (verified) {
                isPalletVerified = true;
                verifiedPallet.setImageResource(R.drawable.check_circle);
            } else
                isPalletVerified = false;

            setContainer(entity);
            Utils.setPalletDetails(currentPalletBarcode, mActivity);
            palletLayout.setVisibility(View.VISIBLE);
        } else {
            currentPalletBarcode = null;
            currentPallet.setText(null);
            isPalletVerified = false;
            setContainer(entity);
            Utils.setPalletDetails(null, mActivity);
            palletLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Remove the current Pallet
     */
    public void removePallet() {
        // setPallet(null, false) hides the layout as well.
        palletLayout.setVisibility(View.GONE);
        setPallet(null, false);
    }

    @Override
    public void setEditTextView(View editText) {
        // The supplied view must be a TextInputEditText; the barcode is read from it by
        // processPalletBarcode and the create-pallet button.
        palletBarcodeViewInDialog = (TextInputEditText) editText;
    }

}

/*
 * Image capture step of the delivery flow, built on the shared image upload screen. It reads order
 * data from intent extras, lets a passed processing entity override them, and picks the toolbar
 * title and the next screen from three cases: damaged-item capture, items being processed, or
 * whole-truck photos. When the images need an SSCC and none is known, it asks the server to assign
 * one, then fetches the printer list, lets the user pick a printer for the label, and uploads the
 * images only after printing reports success. Every server reply returns through onSuccess, keyed
 * by the request type.
 */
package be.rennetra.combowarehouse.activities.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ImageUploadActivity;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.interfaces.ComboSearchBoxListener;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ComboPrinterDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public class DeliveryImageUploadActivity extends ImageUploadActivity implements ComboSearchBoxListener {

    protected ArrayList<DeliveryItem> orderItems = new ArrayList<>();
    protected HashMap<String, List<DeliveryItem>> parentIdAndItemMap = new HashMap<>();
    /**
     * headerID identifies the delivery in the SSCC auto-assign and print requests; orderNumber is
     * only forwarded to the next screen.
     */
    protected String headerID = null, orderNumber;
    private DeliveryItem parentItem;
    private ComboPrinterDialog printerDialog;
    /**
     * Set when the user taps a printer and shown in the success dialog after printing;
     * updateImages resets it so an earlier choice is not reported for a new run.
     */
    private String selectedPrinter = null;
    private String navigationFrom;
    private boolean captureDamagedItem;
    private boolean isItemsEditable;
    /**
     * A null or empty value makes updateImages ask for server auto-assignment instead of uploading
     * straight away.
     */
    private String sscc;
    private OrderProcessingEntity processingEntity;

    @Override
    protected void getExtras() {
        super.getExtras();
        // getSerializable returns null when the key is absent, so a missing extra replaces the
        // initial empty list with null.
        orderItems = (ArrayList<DeliveryItem>) extras.getSerializable("orderItems");
        headerID = extras.getString("headerID");
        orderNumber = extras.getString("orderNumber");
        // Defaults to true when the caller does not pass it; it is only forwarded to the items
        // view.
        isItemsEditable = extras.getBoolean("isItemsEditable", true);
        parentItem = (DeliveryItem) extras.getSerializable("parentItem");
        sscc = extras.getString("sscc", null);
        navigationFrom = extras.getString("navigationFrom");
        captureDamagedItem = extras.getBoolean("captureDamagedItem",false);
        processingEntity = (OrderProcessingEntity) extras.getSerializable("processingEntity");
    }

    @Override
    protected void setValues() {
        super.setValues();

        // When an entity was passed, its SSCC, header, order number and items replace the values
        // read from the individual extras.
        if (processingEntity != null) {
            sscc = processingEntity.getSscc();
            headerID = processingEntity.getHeaderID();
            orderNumber = processingEntity.getOrderNumber();
            orderItems = processingEntity.getOrderItems();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();

        ActionBar actionbar = getSupportActionBar();
        getActionBarTitle();

        String title;
        // Damaged-item capture takes precedence; otherwise items being processed mean a
        // delivered-items photo, and anything else is the truck-with-goods photo.
        if (captureDamagedItem) {
            title = getString(R.string.damaged_item_image);
        } else {
            if (processingEntity != null && processingEntity.getItemsBeingProcessed() != null) {
                title = getString(R.string.delivered_items_image);
            } else {
                title = getString(R.string.truck_with_goods_image);
            }
        }

        Objects.requireNonNull(actionbar).setTitle(title);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_action);
    }

    @Override
    protected void updateImages() {
        selectedPrinter = null;
        // A true result sends the flow into SSCC handling before anything moves on; false skips
        // straight to the next screen.
        boolean requiresAssignment = processImages();
        if (requiresAssignment) {
            if (sscc == null || sscc.isEmpty()) {
                // The progress dialog is closed first because the confirmation dialog waits for
                // the user.
                hideProgressDialog();
                renderAutoGenerateSSCCDialog();
            } else {
                // With an SSCC already known, no assignment or label printing happens and the
                // images go up directly.
                uploadSSCCImage(sscc);
            }
        } else {
            nextActivity();
        }
    }

    @Override
    protected void nextActivity() {
        // This branch reads processingEntity without a null check, so damaged capture needs the
        // entity to have been passed. While items remain unprocessed it returns to the items view;
        // once all are done it moves to location scanning.
        if (captureDamagedItem) {
            if (!processingEntity.areAllItemsProcessed()) {
                Intent intent = new Intent(this, DeliveryItemsViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("processingEntity", processingEntity);
                bundle.putSerializable("parentItem", (Serializable) processingEntity.getPalletItem());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DeliveryItemsLocationScanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("processingEntity", processingEntity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            // Items being processed lead to the summary; without them the truck photos lead to the
            // items view, which gets plain extras rather than an entity.
            if (processingEntity != null && processingEntity.getItemsBeingProcessed() != null) {
                Intent intent = new Intent(mContext, DeliverySummaryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("processingEntity", processingEntity);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, DeliveryItemsViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderItems", orderItems);
                intent.putExtras(bundle);
                intent.putExtra("headerID", headerID);
                intent.putExtra("orderNumber", orderNumber);
                intent.putExtra("isItemsEditable", isItemsEditable);
                intent.putExtra("sscc", sscc);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void checkForScanEnabling() {
        // With no images the button reads skip, so the user can move on without taking a photo.
        if (imageAdapter.getImageItems().isEmpty()) {
            uploadOrScan.setText(R.string.skip);
        } else {
            uploadOrScan.setText(R.string.uploadImageButton);
        }
    }

    private void renderAutoGenerateSSCCDialog() {
        // OK requests auto-assignment, whose reply arrives in onSuccess as DELIVERYWITHSSCC;
        // cancel has no listener and leaves the flow where it is.
        ComboDialog.renderStandardDialog(this, null, null, R.string.autoAssignSSCC, R.string.okButton, R.string.cancelButton,
                (dialogInterface, i) ->
                        ServerRequestUtil.autoAssignSSCC(serviceRequest, this, headerID),
                null).show();
    }

    @Override
    public void onItemClick(String name) {
        // The chosen printer is remembered for the success message, and the print reply arrives in
        // onSuccess as PRINTINGCOMPLETE.
        printerDialog.dismiss();
        selectedPrinter = name;
        ServerRequestUtil.printDeliverySSCC(serviceRequest, this, headerID, name);
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse reponse, Response response) {
        // The progress dialog is hidden for every reply before the base class handles it.
        hideProgressDialog();
        super.onSuccess(reponse, response);
        switch (reponse) {
            case DELIVERYWITHSSCC:
                String sccc = (String) response.body();
                // The literal "ERROR" marks a failed assignment. Any other body is stored as the
                // SSCC, so later steps and the next screen receive it. Its label is printed first;
                // PRINTINGCOMPLETE then uploads the images.
                if (!sccc.equals("ERROR")) {
                    this.sscc = sccc;
                    // This activity serves as both the request callback and the printer list
                    // listener, so the reply comes back here as PRINTERLIST.
                    ServerRequestUtil.getPrinterList(serviceRequest, this, this);
                } else {
                    Toast.makeText(this, R.string.deliverySSCCUpdateError, Toast.LENGTH_SHORT).show();
                }
                break;
            case PRINTERLIST:
                List printerList = (List) response.body();
                // With no printers the user only sees a message: no dialog opens, so no label is
                // printed and no images are uploaded.
                if (printerList == null || printerList.isEmpty()) {
                    Toast.makeText(this, R.string.noPrinters, Toast.LENGTH_SHORT).show();
                } else {
                    printerDialog = new ComboPrinterDialog(this, printerList, this);
                    printerDialog.show();
                }
                break;
            case PRINTINGCOMPLETE:
                // The body is read as an int where 1 means the label printed: the images are then
                // uploaded with the new SSCC and the chosen printer is named. Any other value
                // shows the no-printers message and uploads nothing.
                int successScanResult = (int) response.body();
                if (successScanResult == 1) {
                    uploadSSCCImage(sscc);
                    ComboDialog.renderAlertDialog(this, null, getString(R.string.deliverySSCCPrinted, selectedPrinter));
                } else {
                    Toast.makeText(this, R.string.noPrinters, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The search box is not used on this screen; returning false leaves the default handling
        // in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

}

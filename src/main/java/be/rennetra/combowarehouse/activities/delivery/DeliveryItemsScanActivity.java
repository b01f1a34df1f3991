/*
 * Quantity scan step of the delivery flow, specialising the pallet item scan screen for delivery
 * items. Item scanning and the pallet scan button are hidden, and both the scanned quantity and a
 * damaged quantity field are editable, the damaged one being written into the current item as it
 * is typed. The count starts from the item's delivered quantity. Proceeding is blocked until any
 * scanned pallet is verified and is then handed to DeliveryProcessingUtil; the two public start
 * methods open the damaged-item photo screen or the items view with the entity.
 */
package be.rennetra.combowarehouse.activities.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.PalletItemsScanActivity;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.DeliveryProcessingUtil;

import java.io.Serializable;
import java.math.BigDecimal;

public class DeliveryItemsScanActivity extends PalletItemsScanActivity<DeliveryHeader, DeliveryItem> {

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        scanLayout.setVisibility(View.GONE);
        scanPalletButton.setVisibility(View.GONE);
    }

    /**
     * Public access to the item being scanned, for callers outside this class.
     */
    public DeliveryItem getCurrentProcessingItem(){
        return currentProcessingItem;
    }

    @Override
    protected void setValues() {
        super.setValues();
        qtyScanned.setEnabled(true);
        damagedQuantity.setEnabled(true);
        damagedQuantityLayout.setVisibility(View.VISIBLE);
        // Shows the stored damaged quantity; the item must carry a non-null value, since toString
        // is called on it directly.
        damagedQuantity.setText(currentProcessingItem.getDamagedQuantity().toString());
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        damagedQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Damaged edits are stored only while the scanned quantity field has text; with it
                // empty the damaged field changes nothing on the item.
                if (!qtyScanned.getText().toString().equals("")) {
                    try {
                        // Only whole numbers parse: "3" stores 3 and "-1" stores -1, while "",
                        // "2.5" or "-" throw and the catch stores zero instead.
                        BigDecimal quantity = BigDecimal.valueOf(Long.parseLong(damagedQuantity.getText().toString()));

                        currentProcessingItem.setDamagedQuantity(quantity);
                    } catch (NumberFormatException e) {
                        currentProcessingItem.setDamagedQuantity(BigDecimal.ZERO);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected LinearLayout getQuantityLayout() {
        return (LinearLayout) findViewById(R.id.shipOrNoStockMovementQuantityLayout);
    }

    @Override
    protected void initializeItemScanData() {
        // Does nothing. However, this allows custom methods to initialise for different types.
    }

    @Override
    protected BigDecimal getInitialQuantityAlreadyScanned() {
        // Starting from the delivered quantity lets an item that was partly delivered resume its
        // count rather than restart at zero.
        return currentProcessingItem.getDeliveredQuantity();
    }

    @Override
    protected void initializeProductData() {
        // Does nothing. However, this allows custom methods to initialise for different types.
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Delivery;
    }

    @Override
    protected String getLocationText() {
        return getResources().getString(R.string.location);
    }

    @Override
    protected String getQuantity() {
        // The expected quantity shown against the scanned count.
        return currentProcessingItem.getQuantity().toString();
    }

    @Override
    public int getViewReference() {
        return R.array.deliveryItemsScanFlow;
    }

    @Override
    protected void checkForExceptionsAndProceed() {
        // Proceeds when no pallet barcode was scanned or the scanned pallet is verified; otherwise
        // it only shows an alert asking for the pallet scan.
        if(TextUtils.isEmpty(currentPalletBarcode) || isPalletVerified){
            DeliveryProcessingUtil.checkForExceptionsAndProceed(this, processingEntity, quantityAlreadyScanned);
        } else {
            ComboDialog.renderAlertDialog(this, R.string.palletScan, R.string.scanPalletBcode);
        }
    }

    /**
     * Opens image upload in damaged-capture mode, which afterwards returns to the items view while
     * items remain and to location scanning once all are processed.
     */
    public void startImageViewActivity(DeliveryItemsScanActivity self, OrderProcessingEntity processingEntity) {
        // Initialize an intent
        final Intent intent = new Intent(self, DeliveryImageUploadActivity.class);
        // Create a Bundle
        final Bundle bundle = new Bundle();
        bundle.putSerializable("processingEntity", processingEntity);
        bundle.putSerializable("parentItem", (Serializable) processingEntity.getPalletItem());
        bundle.putBoolean("captureDamagedItem", true);
        intent.putExtras(bundle);
        self.startActivity(intent);
    }

    /**
     * Returns to the items view with the entity and its pallet item, so the view can carry on with
     * that pallet.
     */
    public void startItemsViewActivity(DeliveryItemsScanActivity self, OrderProcessingEntity processingEntity) {
        // Initialize an intent
        final Intent intent = new Intent(self, DeliveryItemsViewActivity.class);
        // Create a Bundle
        final Bundle bundle = new Bundle();
        bundle.putSerializable("processingEntity", processingEntity);
        bundle.putSerializable("parentItem", (Serializable) processingEntity.getPalletItem());
        intent.putExtras(bundle);
        self.startActivity(intent);
    }

    @Override
    protected void getOrderItem(String barcode) {
        // Requests the delivery item for this header and scanned barcode from the server.
        serviceRequest.getDeliveryItemforAndroid(headerID, barcode);
    }

    @Override
    public void startNextActivity() {
        // Delegates with the current scanned count so the helper decides which screen follows.
        DeliveryProcessingUtil.startNextActivity(this, processingEntity, quantityAlreadyScanned);
    }

}

/*
 * Adapts the pallet item-scan screen to shipments. Counting starts from zero, the expected
 * quantity is the item's full quantity, and the product and item-scan setup steps do nothing. The
 * exception check and the move to the next screen are both handed to ShipProcessingUtil, together
 * with the quantity scanned so far.
 */
package be.rennetra.combowarehouse.activities.shipping;

import android.text.TextUtils;
import android.widget.LinearLayout;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.PalletItemsScanActivity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ShipProcessingUtil;

import java.math.BigDecimal;

public class ShippingItemsScanActivity extends PalletItemsScanActivity<ShippingHeader, ShippingItem> {

    @Override
    protected LinearLayout getQuantityLayout() {
        // Uses the quantity layout shared by shipments and no-stock-movement orders.
        return findViewById(R.id.shipOrNoStockMovementQuantityLayout);
    }

    @Override
    protected BigDecimal getInitialQuantityAlreadyScanned() {
        // A shipment item always begins with nothing counted as scanned.
        return BigDecimal.ZERO;
    }

    @Override
    protected String getLocationText() {
        return this.getResources().getString(R.string.location);
    }

    @Override
    protected String getQuantity() {
        return currentProcessingItem.getQuantity().toString();
    }

    @Override
    protected void checkForExceptionsAndProceed() {
        // A pallet barcode that was scanned but not verified blocks progress with a prompt to scan
        // the pallet barcode. With no pallet barcode, or a verified one, the exception check runs.
        if (!TextUtils.isEmpty(currentPalletBarcode) && !isPalletVerified) {
            ComboDialog.renderAlertDialog(this, Integer.valueOf(R.string.palletScan), R.string.scanPalletBcode);
        } else {
            ShipProcessingUtil.checkForExceptionsAndProceed(this, processingEntity, quantityAlreadyScanned);
        }
    }

    @Override
    protected void initializeProductData() {
        // nothing to initialize for shipments
    }

    @Override
    protected void initializeItemScanData() {
        // nothing to initialize for shipments
    }

    @Override
    protected void getOrderItem(String barcode) {
        // Looks up the shipment item by the order header and the scanned barcode.
        serviceRequest.getShipmentItemforAndroid(headerID, barcode);
    }

    @Override
    public void startNextActivity() {
        ShipProcessingUtil.startNextActivity(this, processingEntity, quantityAlreadyScanned);

    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Shipping;
    }

}

/*
 * Opens the shipment summary screen after the image upload step, passing the processed entity as a
 * Serializable extra under the "processingEntity" key.
 */
package be.rennetra.combowarehouse.activities.shipping;

import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.core.activities.OrderItemImageUploadActivity;

public class ShippingImageUploadActivity extends OrderItemImageUploadActivity {

    @Override
    protected void nextActivity() {
        Intent nextIntent = new Intent(mContext, ShipmentSummaryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("processingEntity", processingEntity);
        nextIntent.putExtras(bundle);
        startActivity(nextIntent);
    }
}

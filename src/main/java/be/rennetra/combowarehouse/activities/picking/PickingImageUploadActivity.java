/*
 * Image-capture step for picked items: reuses the shared upload screen, titles it for a wrapped
 * item, and afterwards opens the picking summary with the same processing entity.
 */
package be.rennetra.combowarehouse.activities.picking;

import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemImageUploadActivity;

public class PickingImageUploadActivity extends OrderItemImageUploadActivity {
    @Override
    protected String getActionBarTitle() {
        return this.getString(R.string.captaure_wrapped_item);
    }

    @Override
    protected void nextActivity() {
        Intent intent = new Intent(mContext, PickingSummaryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("processingEntity", processingEntity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}

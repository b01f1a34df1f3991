/*
 * Production variant of the item scan details cards. It skips the per-product filter, so each
 * container card lists every scan row the container holds. It also relabels the three headers as
 * product, required and consumed, matching the production step columns of
 * ProductScanOverviewViewAdapter.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.structures.ContainerProductScanOverview;
import be.rennetra.combowarehouse.entities.structures.ProductScanOverview;

import java.util.List;

public class ProductionItemScanDetailsViewAdapter extends ItemScanDetailsViewAdapter{

    public ProductionItemScanDetailsViewAdapter(Context context, List<ContainerProductScanOverview> containerProductScanOverviewList,ProductEntity productOnView) {
        super(context, containerProductScanOverviewList,productOnView);
    }

    @Override
    protected List<ProductScanOverview> getProductScanOverviews(ContainerProductScanOverview containerProductScanOverview){
        return containerProductScanOverview.getProductScanOverviews();
    }

    @Override
    protected void initiateHeaders(){
        header1.setText(R.string.product);
        header2.setText(R.string.required);
        header3.setText(R.string.consumed);
    }
}

/*
 * Shows the production batches from the ready-orders argument whose header status is in progress.
 * Unlike the order fragments, it filters on the batch header rather than on item states.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;

import java.util.ArrayList;
import java.util.List;

public class ProductionReadyBatchFragment extends ProductionBatchOrdersFragment {


    @Override
    protected List<ProductionOrderBatch> getOrdersListFromArguments(Bundle bundle) {
        return (List<ProductionOrderBatch>) bundle.getSerializable(getResources().getString(R.string.readyOrdersList));
    }


    @Override
    protected StatusReference getCurrentStatusTab() {
        // Reports the in-progress tab, which matches the header check in segregateOrdersByTabList.
        return StatusReference.inProgress;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {

        // Every element is cast to ProductionOrderBatch without an instanceof check, so the list
        // must hold only batches; a batch whose header is in any other state is not shown.
        getOrdersViewList().clear();
        for (OrderHeader<?> batchHeader : ordersList) {
            if (batchHeader.getHeaderStatus().getState().isInProgress()) {
                getOrdersViewList().add((ProductionOrderBatch) batchHeader);
            }
        }
    }

    @Override
    protected ArrayList<OrderItem> getOrderItemsByStatus(ProductionOrderBatch ordersList) {
        return null;
    }
}

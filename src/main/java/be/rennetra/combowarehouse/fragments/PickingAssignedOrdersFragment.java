/*
 * Picking tab for orders with started items, fed from the arguments under the assignedOrdersList
 * key. Each kept order is stamped with the started tab, and a chosen order yields its started
 * items.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;

import java.util.ArrayList;
import java.util.List;

public class PickingAssignedOrdersFragment extends PickingOrdersFragment {

    @Override
    protected List<PickingOrderHeader> getOrdersListFromArguments(Bundle arguments) {
        return (List<PickingOrderHeader>) arguments.getSerializable(getResources().getString(R.string.assignedOrdersList));
    }

    @Override
    protected ArrayList<PickingOrderItem> getOrderItemsByStatus(PickingOrderHeader pickingOrderHeader) {
        return pickingOrderHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {
        // The shown list is rebuilt from scratch, and each kept order gets the started tab set on
        // it before it is added. The cast requires picking headers only.
        getOrdersViewList().clear();
        for (OrderHeader<? extends OrderItem> order : ordersList) {
            if (order.isAnyItemStarted()) {
                order.setCurrentStatusTab(getCurrentStatusTab());
                getOrdersViewList().add((PickingOrderHeader) order);
            }
        }
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        return StatusReference.started;
    }

}

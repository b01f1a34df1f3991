/*
 * Picking tab for orders with items in progress. Orders are read from the readyOrdersList
 * argument, and each one with any in-progress item is kept and tagged with the inProgress tab.
 * That same fixed tab also selects which items of a chosen order are passed to its items screen.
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

/**
 * Picking Fragment which shows the picked orders in the in-progress tab.
 */
public class PickingPickedOrdersFragment extends PickingOrdersFragment {

    @Override
    protected List<PickingOrderHeader> getOrdersListFromArguments(Bundle argsBundle) {
        return (List<PickingOrderHeader>) argsBundle
                .getSerializable(getResources().getString(R.string.readyOrdersList));
    }

    @Override
    protected ArrayList<PickingOrderItem> getOrderItemsByStatus(PickingOrderHeader selectedHeader) {
        // Filtering is delegated to the header, using the fixed inProgress tab.
        return selectedHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        return StatusReference.inProgress;
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersFetchedFromServer) {
        ordersViewList.clear();

        // Segregate the orders based on the different tabs
        for (OrderHeader<? extends OrderItem> orderHeader : ordersFetchedFromServer) {
            // Orders with no in-progress item are dropped, and each fetched header must be a
            // PickingOrderHeader or the cast below throws ClassCastException.
            if (orderHeader.isAnyItemInProgress()) {
                orderHeader.setCurrentStatusTab(getCurrentStatusTab());
                ordersViewList.add((PickingOrderHeader) orderHeader);
            }
        }
    }
}

/*
 * Picking tab for orders with open items, fed from the arguments under the openOrdersList key. Its
 * tab status follows isOrderAssignmentUnderProcess: started while the flag is set and open
 * otherwise. Both the stamp on each shown order and the items taken from a chosen order follow
 * that choice.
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

public class PickingOpenHeadersFragment extends PickingOrdersFragment {

    @Override
    protected List<PickingOrderHeader> getOrdersListFromArguments(Bundle arguments) {
        return (List<PickingOrderHeader>) arguments.getSerializable(getResources().getString(R.string.openOrdersList));
    }

    @Override
    protected ArrayList<PickingOrderItem> getOrderItemsByStatus(PickingOrderHeader pickingOrderHeader) {
        return pickingOrderHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {
        // The list is cleared first, so each call replaces it. Orders are kept for their open
        // items even while the stamped tab is started.
        getOrdersViewList().clear();
        for (OrderHeader<? extends OrderItem> order : ordersList) {
            if (order.isAnyItemOpen()) {
                order.setCurrentStatusTab(getCurrentStatusTab());
                getOrdersViewList().add((PickingOrderHeader) order);
            }
        }
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        return isOrderAssignmentUnderProcess ? StatusReference.started : StatusReference.open;
    }

}

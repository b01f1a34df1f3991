/*
 * Delivery orders tab for orders that have open items, fed from the arguments under the
 * openOrdersList string key. Its tab status is always open. The items it hands out for a chosen
 * order switch to started ones while isOrderAssignmentUnderProcess is set.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOpenOrdersFragment extends DeliveryOrdersFragment {

    @Override
    protected List<DeliveryHeader> getOrdersListFromArguments(Bundle arguments) {
        return (List<DeliveryHeader>) arguments.getSerializable(getResources().getString(R.string.openOrdersList));
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        return StatusReference.open;
    }

    @Override
    protected ArrayList<DeliveryItem> getOrderItemsByStatus(DeliveryHeader deliveryHeader) {
        // Only the items follow the flag; getCurrentStatusTab still returns open either way, so
        // tab-based messages name the open tab.
        return isOrderAssignmentUnderProcess ?
                deliveryHeader.getOrderItemsByStatus(StatusReference.started)
                : deliveryHeader.getOrderItemsByStatus(StatusReference.open);
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {
        // Keeps an order when any item is open and rebuilds the shown list from scratch; unlike
        // the picking tabs, it does not stamp orders with a tab.
        getOrdersViewList().clear();
        for (OrderHeader<? extends OrderItem> order : ordersList) {
            if (order.isAnyItemOpen()) {
                getOrdersViewList().add((DeliveryHeader) order);
            }
        }
    }

    /**
     * Counts editable orders in openOrdersList, giving 0 when the list is null or empty.
     */
    protected int getTotalOrdersLinkedToUser() {
        int totalOrdersLinkedToUser = 0;
        if (openOrdersList != null && !openOrdersList.isEmpty()){
            for (DeliveryHeader order : openOrdersList) {
                if (order.isOrderEditable()) {
                    totalOrdersLinkedToUser++;
                }
            }
        }
        return totalOrdersLinkedToUser;
    }

    protected int getTotalOrders() {
        return openOrdersList==null ? 0 : openOrdersList.size();
    }



}

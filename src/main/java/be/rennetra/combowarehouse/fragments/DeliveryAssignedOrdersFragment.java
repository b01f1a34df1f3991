/*
 * Delivery orders tab for orders that have started items. It reads its list from the arguments
 * under the assignedOrdersList string key and keeps only orders where any item is started. For a
 * chosen order it supplies the started items, which the parent class passes on to image upload.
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

public class DeliveryAssignedOrdersFragment extends DeliveryOrdersFragment {

    @Override
    protected List<DeliveryHeader> getOrdersListFromArguments(Bundle arguments) {
        return (List<DeliveryHeader>) arguments.getSerializable(getResources().getString(R.string.assignedOrdersList));
    }


    @Override
    protected StatusReference getCurrentStatusTab() {
        return StatusReference.started;
    }

    @Override
    protected ArrayList<DeliveryItem> getOrderItemsByStatus(DeliveryHeader deliveryHeader) {
        return deliveryHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }


    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {
        getOrdersViewList().clear();
        for (OrderHeader<? extends OrderItem> order : ordersList) {
            if (order.isAnyItemStarted()) {
                getOrdersViewList().add((DeliveryHeader) order);
            }
        }
    }

    /**
     * Counts editable orders in assignedOrdersList; a null or empty list gives 0, and three orders
     * of which two are editable give 2.
     */
    protected int getTotalOrdersLinkedToUser() {
        int totalOrdersLinkedToUser = 0;
        if (assignedOrdersList != null && !assignedOrdersList.isEmpty()){
            for (DeliveryHeader order : assignedOrdersList) {
                if (order.isOrderEditable()) {
                    totalOrdersLinkedToUser++;
                }
            }
        }
        return totalOrdersLinkedToUser;
    }

    protected int getTotalOrders() {
        return assignedOrdersList == null ? 0 : assignedOrdersList.size();
    }

}

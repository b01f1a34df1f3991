/*
 * Shows shipments with an item in progress and requires a transport route and planning before one
 * can be processed. The route flag is set before the base view setup so the route and planning
 * spinners are loaded and earlier choices restored. When a route is chosen, only shipments on that
 * route are listed. Opening a shipment needs a chosen planning that matches any planning already
 * on it. Long press does nothing here, so no shipments are selected for assignment.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;
import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.utilities.ComboDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the RFST Orders Fragment
 */
public class ShippingRfstOrdersFragment extends ShippingOrdersFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come before super.onViewCreated, because the base initData reads the flag during
        // that call.
        enableTransportRoute = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void toggleVisibility() {
        // super is not called, so the base toggling and the hiding of the fetch button do not
        // happen here.
        transportRouteCbxLyt.setVisibility(View.VISIBLE);
        assignTransportBtn.setVisibility(View.GONE);
    }

    @Override
    protected List<ShippingHeader> getOrdersListFromArguments(Bundle arguments) {
        return (List<ShippingHeader>) arguments.getSerializable(getResources().getString(R.string.readyOrdersList));
    }

    @Override
    protected StatusReference getCurrentStatusTab() {
        // The in-progress tab drives both the list filter and which items open in the items view.
        return StatusReference.inProgress;
    }

    @Override
    protected ArrayList<ShippingItem> getOrderItemsByStatus(ShippingHeader orderHeader) {
        return orderHeader.getOrderItemsByStatus(getCurrentStatusTab());
    }

    @Override
    protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> shippingList) {
        getOrdersViewList().clear();
        for (OrderHeader<? extends OrderItem> o : shippingList) {
            if (o.isAnyItemInProgress()) {
                // With a route chosen, shipments without a route are skipped and only matching
                // route ids are kept. With no route, every shipment in progress is listed. For
                // example, on route "A", shipments on "A", on "B" and without a route give only
                // the "A" shipment.
                if (selectedTransportRoute != null) {
                    ShippingHeader shipmentHeader = (ShippingHeader) o;
                    if (shipmentHeader.getTransportRoute() == null) {
                        continue;
                    }
                    if (selectedTransportRoute.getRouteId().equals(shipmentHeader
                            .getTransportRoute().getRouteId())) {
                        getOrdersViewList().add((ShippingHeader) o);
                    }
                } else {
                    getOrdersViewList().add((ShippingHeader) o);
                }
            }
        }
    }

    @Override
    public void onShipmentClick(ShippingHeader orderHeader) {
        // A shipment with no planning yet passes the mismatch check; one with a different planning
        // id is refused.
        if (selectedTransportPlanning == null) {
            ComboDialog.renderAlertDialog(mContext, R.string.assign_transport,
                    R.string.assign_transport_msg_order_process);
            return;
        } else {
            if (orderHeader.getTransport() != null && !selectedTransportPlanning
                    .getPlanningid().equals(orderHeader.getTransport().getPlanningid())) {
                ComboDialog.renderAlertDialog(mContext, R.string.transport_assign_mismatch,
                        R.string.transport_assign_mismatch_msg);
                return;
            }
        }
        super.onShipmentClick(orderHeader);
    }

    @Override
    protected void updateStatus(List<ShippingHeader> shippingHeaders) {
    }

    @Override
    public void onItemLongClick(View view, ShippingHeader shippingHeader) {

    }

    /**
     * Counts the ready orders that are editable, and gives 0 when the list is null or empty.
     */
    protected int getTotalOrdersLinkedToUser() {
        int total = 0;
        if (readyOrdersList != null && !readyOrdersList.isEmpty()) {
            for (ShippingHeader header : readyOrdersList) {
                if (header.isOrderEditable()) {
                    total++;
                }
            }
        }
        return total;
    }

    protected int getTotalOrders() {
        // Counts every ready order, editable or not, and gives 0 for a null list.
        return readyOrdersList == null ? 0 : readyOrdersList.size();
    }
}

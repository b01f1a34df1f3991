/*
 * Shows the shipping orders from the open-orders argument that have at least one open item. Taps,
 * long taps and status updates have no effect in this tab. getOrderItemsByStatus switches from
 * open items to started items while isOrderAssignmentUnderProcess is set. The two counting methods
 * read the inherited openOrdersList.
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

import java.util.ArrayList;
import java.util.List;

public class ShippingOpenOrdersFragment extends ShippingOrdersFragment {


	@Override
	protected List<ShippingHeader> getOrdersListFromArguments(Bundle bundle) {
		return (List<ShippingHeader>) bundle.getSerializable(getResources().getString(R.string.openOrdersList));
	}

	@Override
	protected StatusReference getCurrentStatusTab() {
		return StatusReference.open;
	}

	@Override
	protected ArrayList<ShippingItem> getOrderItemsByStatus(ShippingHeader orderHeader) {

		// During an assignment the started items are returned instead of the open ones; otherwise
		// an order shows its open items.
		if(isOrderAssignmentUnderProcess) {
			return orderHeader.getOrderItemsByStatus(StatusReference.started);
		} else {
			return orderHeader.getOrderItemsByStatus(StatusReference.open);
		}
	}

	@Override
	protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {

		getOrdersViewList().clear();
		for (OrderHeader<?> order : ordersList) {
			// Orders are cast to ShippingHeader without a type check, and an order with no open
			// item is left out.
			if (order.isAnyItemOpen()) {
				getOrdersViewList().add((ShippingHeader) order);
			}
		}
	}

	protected int getTotalOrdersLinkedToUser(){

		int totalOrderLinkedToUser = 0;

		// Counts the editable orders in openOrdersList; a null or empty list gives 0.
		if(openOrdersList!= null && !openOrdersList.isEmpty()) {

			for(ShippingHeader orderHeader: openOrdersList){
				if(orderHeader.isOrderEditable()){
					totalOrderLinkedToUser++;
				}
			}
		}

		return totalOrderLinkedToUser;
	}

	protected int getTotalOrders(){

		int totalOrderLinkedToUser = 0;
		// A null list counts as 0 orders; otherwise the count is the list size.
		if(openOrdersList == null) return 0;

		totalOrderLinkedToUser = openOrdersList.size();

		return totalOrderLinkedToUser;
	}

	/**
	 * Left empty, so tapping an open order does nothing in this tab instead of running the
	 * parent's handling.
	 */
	@Override
	public void onItemClick(ShippingHeader orderHeader) {

	}

	@Override
	public void onItemLongClick(View view, ShippingHeader orderHeader) {
	}

	@Override
	protected void updateStatus(List<ShippingHeader> earlierSelectedOrders) {

	}
}

/*
 * Shows shipping orders with at least one started item, optionally narrowed to one transport
 * route, and lets selected orders move to the next in-progress status. onViewCreated turns on
 * transport-route support, and segregateOrdersByTabList applies the route filter. onShipmentClick
 * only clears a selection. updateStatus sets the selected transport planning on each chosen order
 * before switching its header status. The two counting methods read the inherited
 * assignedOrdersList.
 */
package be.rennetra.combowarehouse.fragments;

import android.os.Bundle;
import android.view.View;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;

import java.util.ArrayList;
import java.util.List;

public class ShippingAssignedOrdersFragment extends ShippingOrdersFragment {
	private static final String TAG = "ShippingAssignedOrdersFragment";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Set before super, so the flag already holds while the parent's onViewCreated runs.
		enableTransportRoute = true;
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void toggleVisibility() {
		// Does not call super, so only these two views are made visible here and none of the
		// parent's toggling runs.
		transportRouteCbxLyt.setVisibility(View.VISIBLE);
		assignTransportBtn.setVisibility(View.VISIBLE);

	}

	@Override
	protected List<ShippingHeader> getOrdersListFromArguments(Bundle bundle) {
		return (List<ShippingHeader>) bundle.getSerializable(getResources().getString(R.string.assignedOrdersList));
	}

	@Override
	protected StatusReference getCurrentStatusTab() {
		return StatusReference.started;
	}

	@Override
	protected ArrayList<ShippingItem> getOrderItemsByStatus(ShippingHeader orderHeader) {
		return orderHeader.getOrderItemsByStatus(getCurrentStatusTab());
	}

	@Override
	protected void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> ordersList) {

		getOrdersViewList().clear();
		for (OrderHeader<?> order : ordersList) {

			if (order.isAnyItemStarted()) {

				// With a route selected, only orders whose route has an equal route id are kept,
				// and orders with no route are dropped. With no route selected, every started
				// order is kept.
				if(selectedTransportRoute != null){
					if(((ShippingHeader)order).getTransportRoute() != null){
						if(selectedTransportRoute.getRouteId().equals(((ShippingHeader)order).getTransportRoute().getRouteId())){
							getOrdersViewList().add((ShippingHeader) order);
						}
					}
				}else {
					getOrdersViewList().add((ShippingHeader) order);
				}
			}
		}
	}

	@Override
	public void onShipmentClick(ShippingHeader orderHeader) {
		// Only a selected order reacts: it is deselected and the list is redrawn. Tapping an
		// unselected order does nothing here.
		if(orderHeader.isSelected()){
			orderHeader.setSelected(false);
			ordersViewAdapter.notifyDataSetChanged();
			isAssignPrintSSCCLabelsEnabled();
		}
	}

	protected int getTotalOrdersLinkedToUser(){

		// Counts the editable orders in assignedOrdersList; a null or empty list gives 0, and a
		// list of five orders with two editable gives 2.
		int totalOrderLinkedToUser = 0;

		if(assignedOrdersList!= null && !assignedOrdersList.isEmpty()) {

			for(ShippingHeader orderHeader: assignedOrdersList){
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
		if(assignedOrdersList == null) return 0;

		totalOrderLinkedToUser = assignedOrdersList.size();

		return totalOrderLinkedToUser;
	}

	@Override
	protected void updateStatus(List<ShippingHeader> earlierSelectedOrders) {

		for(ShippingHeader selectedOrder: earlierSelectedOrders){

			selectedOrder.setTransportPlanning(selectedTransportPlanning);
			// Takes the first allowed next status whose state is in progress. If the current
			// status allows none, Optional.get throws NoSuchElementException, and the remaining
			// orders in the loop are left unchanged.
			StatusEntity assignedStatus = selectedOrder.getHeaderStatus().getAllowedNext().stream().filter(statusEntity -> statusEntity.getState().isInProgress()).findFirst().get();
			selectedOrder.setHeaderStatus(assignedStatus);
		}
	}
}

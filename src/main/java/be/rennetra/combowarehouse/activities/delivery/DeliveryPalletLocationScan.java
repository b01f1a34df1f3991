/*
 * Delivery version of the pallet location scan screen. Location name and barcode are read from the
 * first entry of palletChildren, and a scanned location is written to every child together with
 * orderItems. Before the update request, the pallet item's status is moved one step along its
 * allowed next statuses. Item, order and update calls use the delivery service endpoints, and
 * navigation goes to the delivery items, orders and next-step screens.
 */
package be.rennetra.combowarehouse.activities.delivery;

import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.PalletLocationScan;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DeliveryPalletLocationScan extends PalletLocationScan<DeliveryHeader, DeliveryItem> implements ServerRequestUtil.ServerRequestCallback {
    private static final String TAG = "DeliveryPalletLocationScan";

    public void setOrderHeader(DeliveryHeader orderHeader) {
        this.orderHeader = orderHeader;
    }


    @Override
    protected String getLocationText() {
        return getResources().getString(R.string.shipItemsLocation);
    }

    @Override
    protected String getLocation(DeliveryItem item) {
        // The item argument is not used; the location comes from the first pallet child, and the
        // result is null when there are no children or that child has no location.
        if (palletChildren != null && !palletChildren.isEmpty() && palletChildren.get(0).getLocation() != null) {
            return palletChildren.get(0).getLocation().getBinlocation();
        }
        return null;
    }

    @Override
    protected String getLocationBarcode(DeliveryItem item) {
        if (palletChildren != null && !palletChildren.isEmpty()) {
            DeliveryItem tmp = palletChildren.get(0);
            if (tmp.getLocation() != null && tmp.getLocation().getBarcode() != null)
                return tmp.getLocation().getBarcode();
        }
        return null;
    }


    @Override
    protected void setLocation(LocationEntity location) {
        if (palletChildren != null && !palletChildren.isEmpty()) {
            for (DeliveryItem item : palletChildren) {
                // Every child gets the same location, and orderItems is passed along with each
                // update.
                item.updateLocation(location, orderItems);
            }
        }
    }

    @Override
    public void startNextActivity() {
        startNextActivity(this, processingEntity, OrderType.DELIVERY);
    }

    @Override
    protected void startItemsViewAcitivity(DeliveryHeader order) {
        // getOrderItems must hold an ArrayList for this cast to succeed. headerID and orderNumber
        // come from this screen's fields rather than from the order argument.
        ArrayList<DeliveryItem> items = (ArrayList<DeliveryItem>) order.getOrderItems();
        Intent intent = new Intent(this, DeliveryItemsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItems", items);
        intent.putExtras(bundle);
        intent.putExtra("headerID", headerID);
        intent.putExtra("orderNumber", orderNumber);
        intent.putExtra("navigationFrom", "fromSummaryPage");
        startActivity(intent);
    }

    @Override
    protected StatusEntity getStatus() {
        // A started pallet item moves to its first allowed status in the in-progress state, and an
        // in-progress one to a completed state. Any other item yields null. get() throws when no
        // allowed status has the needed state.
        List<StatusEntity> allowedStatus = palletItem.getItemStatus().getAllowedNext();
        if (palletItem.isStarted()) {
            return allowedStatus.stream().filter(s -> s.getState().isInProgress()).findFirst().get();
        } else if (palletItem.isInProgress()) {
            return allowedStatus.stream().filter(s -> s.getState().isCompleted()).findFirst().get();
        } else {
            return null;
        }
    }

    @Override
    protected Call<? extends OrderHeader> getItemsForAndroid(String headerId, ServiceRequest serviceRequest) {
        return serviceRequest.getDeliveryItemsforAndroid(headerId);
    }

    @Override
    protected Call<List<DeliveryHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
        return serviceRequest.findDeliveryTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    protected void startOrdersViewActivity(List<DeliveryHeader> ordersList) {
        Intent intent = new Intent(this, DeliveryOrdersViewActivity.class);
        Bundle bundle = new Bundle();
        // The list is stored under the ordersList string-resource key for the delivery orders
        // screen.
        bundle.putSerializable(getResources().getString(R.string.ordersList), this.ordersList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected Call<String> updateOrderPallet(ServiceRequest serviceRequest, String headerId, String orderNumber) {
        // The status is set on the pallet item before the request is built, so the update carries
        // the new status, or null when getStatus finds none.
        palletItem.setItemStatus(getStatus());
        return serviceRequest.updateDeliveryItem(palletItem);
    }

    @Override
    protected String getQuantity() {
        // Delivery pallet scans supply no quantity text.
        return null;
    }
}

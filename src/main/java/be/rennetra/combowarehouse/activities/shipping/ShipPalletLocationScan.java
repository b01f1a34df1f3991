/*
 * Handles the location scan step for shipping pallets by plugging shipping-specific requests,
 * screens and status rules into the generic PalletLocationScan flow. Location reads go through the
 * pallet's first child item, and a new location is written to every child. Before the pallet is
 * sent to the server, its status is advanced one step along its allowed transitions. After a
 * pallet that is in progress, the user continues to image upload. Server replies for transport
 * planning and shipping orders are stored in this activity's fields through the
 * ServerRequestCallback.
 */
package be.rennetra.combowarehouse.activities.shipping;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.PalletLocationScan;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ShipPalletLocationScan extends PalletLocationScan<ShippingHeader, ShippingItem>
        implements ServerRequestUtil.ServerRequestCallback {
    private static final String TAG = ShipPalletLocationScan.class.getSimpleName();

    List<TransportPlanning> transportPlanningList;
    private TransportPlanning transportPlanning = null;

    @Override
    protected String getQuantity() {
        return null;
    }

    //SETTERS
    public void setTransportPlanningList(List<TransportPlanning> transportPlanningList) {
        this.transportPlanningList = transportPlanningList;
    }

    public void setOrderHeader(ShippingHeader shipmentHeader) {
        this.orderHeader = shipmentHeader;
    }

    @Override
    protected String getLocationText() {
        return getResources().getString(R.string.shipItemsLocation);
    }

    @Override
    protected String getLocation(ShippingItem item) {
        // The item argument is ignored, and the location shown is that of the first pallet child.
        // Null is returned when there are no children or that child has no location.
        if (palletChildren != null && !palletChildren.isEmpty()
                && palletChildren.get(0).getLocation() != null)
            return palletChildren.get(0).getLocation().getBinlocation();
        else
            return null;
    }

    @Override
    protected String getLocationBarcode(ShippingItem item) {
        // Uses the same first-child rule as getLocation, and also returns null when that location
        // has no barcode.
        if (palletChildren != null && !palletChildren.isEmpty()) {
            ShippingItem firstItem = palletChildren.get(0);
            if (firstItem.getLocation() != null && firstItem.getLocation().getBarcode() != null)
                return firstItem.getLocation().getBarcode();
        }
        return null;
    }

    @Override
    protected void setLocation(LocationEntity location) {
        if (palletChildren != null && !palletChildren.isEmpty()) {
            // Every child gets the new location, with orderItems passed along to each update. A
            // null or empty list leaves everything unchanged.
            for (ShippingItem child : palletChildren) {
                child.updateLocation(location, orderItems);
            }
        }
    }

    @Override
    public void startNextActivity() {
        // An in-progress pallet goes to image upload with processingEntity as its only extra, and
        // any other state goes to the generic next screen for the SHIPPING order type.
        if (palletItem.isInProgress()) {
            Intent i = new Intent(this, ShippingImageUploadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("processingEntity", processingEntity);
            i.putExtras(bundle);
            startActivity(i);
        } else
            startNextActivity(this, processingEntity, OrderType.SHIPPING);
    }

    @Override
    protected void startItemsViewAcitivity(ShippingHeader orderHeader) {
        // The cast gives the bundle a Serializable list, and it throws ClassCastException if
        // getOrderItems returns another List type.
        ArrayList<ShippingItem> orderItems = (ArrayList<ShippingItem>) orderHeader.getOrderItems();

        Intent i = new Intent(this, ShippingItemsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItems", orderItems);
        i.putExtras(bundle);
        i.putExtra("headerID", headerID);
        i.putExtra("orderNumber", orderNumber);
        i.putExtra("navigationFrom", "fromSummaryPage");
        startActivity(i);
    }

    @Override
    protected StatusEntity getStatus() {
        StatusEntity status;
        List<StatusEntity> allowedNext = palletItem.getItemStatus().getAllowedNext();
        // A started pallet gets the first allowed next status whose state is in progress, and an
        // in-progress pallet gets the first completed one. Any other state yields null, and
        // Optional.get throws NoSuchElementException when no allowed status matches.
        if (palletItem.isStarted()) {
            //Might not contains any status!
            status = allowedNext.stream().filter(
                    it -> it.getState().isInProgress()
            ).findFirst().get();
        } else if ((palletItem.isInProgress())) {
            status = allowedNext.stream().filter(it -> it.getState().isCompleted()).findFirst().get();
        } else {
            status = null;
        }
        return status;
    }

    @Override
    protected Call<? extends OrderHeader> getItemsForAndroid(String processingID, ServiceRequest serviceInterface) {
        return serviceInterface.getShipmentItemsforAndroid(processingID);
    }

    @Override
    protected Call<List<ShippingHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceInterface) {
        return serviceInterface.findShipmentTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    protected void startOrdersViewActivity(List<ShippingHeader> orders) {
        Intent i = new Intent(this, ShippingOrdersViewActivity.class);
        Bundle bundle = new Bundle();
        // The bundle key comes from a string resource, so the receiving screen must read it with
        // the same resource.
        bundle.putSerializable(getResources().getString(R.string.ordersList), ordersList);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    protected Call<String> updateOrderPallet(ServiceRequest serviceInterface, String palletBarcode, String locationBarcode) {
        // The status is changed on palletItem itself just before sending, so the request carries
        // the next status from getStatus, or null for a pallet that is neither started nor in
        // progress.
        palletItem.setItemStatus(getStatus());
        return serviceInterface.updateShippingItem(palletItem);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse requestReponse, Response response) {
        // The base class handles the reply first, and the request type then picks which field to
        // fill. A body that cannot be cast is only logged at debug level.
        super.onSuccess(requestReponse, response);
        switch (requestReponse) {
            case TRANSPORTPLANNING:
                try {
                    setTransportPlanningList((List<TransportPlanning>) response.body());
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
                break;
            case SHIPPINGORDER:
                try {
                    setOrderHeader((ShippingHeader) response.body());
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int messageId, String message) {
        hideProgressDialog();
        // A message id of 0 means there is no resource text, so the raw message is shown instead.
        String displayMessage = messageId != 0 ? getResources().getString(messageId) : message;
        ComboDialog.renderAlertDialog(this, R.string.locationScan, displayMessage);
        Log.e(TAG, String.valueOf(displayMessage));
    }
}

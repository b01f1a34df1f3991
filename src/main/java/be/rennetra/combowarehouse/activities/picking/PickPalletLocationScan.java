/*
 * Drives the pallet-level step of picking. A pallet item in the started state is checked against
 * its pick location, and an in-progress one against its drop location. The scanned location is
 * written to the pallet and to its child items. The item's status is then advanced one step and
 * sent through updatePickingItem, and control passes either to wrapped-item photo capture or to
 * the shared next-step navigation. The base PalletLocationScan holds the shared state used here
 * (palletItem, palletChildren, orderItems, headerID, orderNumber, processingEntity) and calls
 * these hooks; the other overrides supply picking-specific service calls and screens.
 */
package be.rennetra.combowarehouse.activities.picking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.PalletLocationScan;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;

public class PickPalletLocationScan extends PalletLocationScan<PickingOrderHeader, PickingOrderItem> {

    private ImageView warningBtn;


    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_pallet_location_scan);

    }

    @Override
    protected void mapLayout() {
        super.mapLayout();
        warningBtn = findViewById(R.id.warningBtn);

    }
    @Override
    protected void setValues(){
        super.setValues();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pallet_location_scan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the scan-items entry is handled here; every other menu item falls through to the
        // base class.
        if (item.getItemId() != R.id.scanItemsBtn) return super.onOptionsItemSelected(item);

        // Opens the item list in scan mode for this pallet, passing the full order item list, the
        // pallet as parentItem, and the header id and order number.
        Intent intent = new Intent(mContext, PickingItemsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItems", orderItems);
        bundle.putSerializable("parentItem", (PickingOrderItem) palletItem);
        intent.putExtras(bundle);
        intent.putExtra("headerID", headerID);
        intent.putExtra("orderNumber", orderNumber);
        intent.putExtra("scanItems", true);
        startActivity(intent);

        return true;
    }



    /**
     * Picks the next status from the current status's allowed transitions: a started item moves to
     * the first allowed in-progress status, an in-progress item to the first allowed completed
     * status, and any other state yields null. Optional.get throws NoSuchElementException when no
     * allowed status matches, so the current status must list such a successor.
     */
    @Override
    protected StatusEntity getStatus() {
        List<StatusEntity> allowedNext = palletItem.getItemStatus().getAllowedNext();
        if (palletItem.isStarted()) return allowedNext.stream().filter(status -> status.getState().isInProgress()).findFirst().get();
        if (palletItem.isInProgress()) return allowedNext.stream().filter(status -> status.getState().isCompleted()).findFirst().get();
        return null;
    }

    /**
     * Started items get the pick-location label and in-progress items the drop-location label;
     * requireNonNull throws if palletItem is null, and an item without a status or in another
     * state gets null.
     */
    @Override
    protected String getLocationText() {
        if (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isStarted() ) {
            return getResources().getString(R.string.itemPickLocation);
        }
        if (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isInProgress() ) {
            return getResources().getString(R.string.itemDropLocation);
        }
        return null;
    }

    /**
     * The parameter shadows the palletItem field, so these checks read the item passed in. A
     * started item gives its from bin, an in-progress item its to bin, and a missing location or
     * any other state gives null.
     */
    @Override
    protected String getLocation(PickingOrderItem palletItem) {
        if (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isStarted()   && palletItem.getLocationFrom()!=null) {
            return palletItem.getLocationFrom().getBinlocation();
        }
        return (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isInProgress()   && palletItem.getLocationTo()!=null) ?
           palletItem.getLocationTo().getBinlocation(): null;
    }

    /**
     * Follows the same state rule as getLocation but returns the location's barcode instead of its
     * bin location.
     */
    @Override
    protected String getLocationBarcode(PickingOrderItem palletItem) {
        if (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isStarted()   && palletItem.getLocationFrom()!=null) {
            return palletItem.getLocationFrom().getBarcode();
        }
        return (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isInProgress()   && palletItem.getLocationTo()!=null ) ?
                palletItem.getLocationTo().getBarcode(): null;
    }



    /**
     * A started pallet takes the scanned location as its source. An in-progress pallet takes it as
     * its destination, except for sales-order picking, where it replaces the source again.
     */
    @Override
    protected void setLocation(LocationEntity location) {
        if (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isStarted() ) {
            palletItem.updateLocationFrom(location, orderItems);
        }
        if (Objects.requireNonNull(palletItem).getItemStatus() != null && palletItem.isInProgress() )
        {
            if (palletItem.getPickingType().equals(PickingType.SalesOrderPicking)) {
                palletItem.updateLocationFrom(location, orderItems);
            } else {
                palletItem.updateLocationTo(location, orderItems);
            }
        }

        // Children follow the pallet but are judged by their own state: started children take the
        // location as source, and in-progress children take it as destination except under
        // sales-order picking, where they are left unchanged. Example: an in-progress sales-order
        // pallet with one started and one in-progress child updates the pallet's source and the
        // started child's source only.
        if (palletChildren != null && !palletChildren.isEmpty()) {


        for (PickingOrderItem item : palletChildren)
        {
            if (Objects.requireNonNull(item).getItemStatus() != null && item.isStarted() ) {
                item.updateLocationFrom(location, orderItems);
            }
            if (!palletItem.getPickingType().equals(PickingType.SalesOrderPicking) && Objects.requireNonNull(item).getItemStatus() != null && item.isInProgress() )
            {
                item.updateLocationTo(location, orderItems);
            }
        }
        }
    }

    @Override
    public void startNextActivity() {
        // An in-progress pallet goes on to wrapped-item photo capture with the processing entity;
        // every other state uses the shared picking navigation.
        if (palletItem.isInProgress()) {
            Intent intent = new Intent(this, PickingImageUploadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("processingEntity", processingEntity);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else
            startNextActivity(this,processingEntity,OrderType.PICKING);


    }

    @Override
    protected void startItemsViewAcitivity(PickingOrderHeader order) {
        // The cast requires getOrderItems to return an ArrayList at runtime, or it throws
        // ClassCastException. navigationFrom marks the summary page as the origin of this
        // navigation.
        ArrayList<PickingOrderItem> orderItems = (ArrayList<PickingOrderItem>) order.getOrderItems();
        Intent intent = new Intent(this, PickingItemsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItems", orderItems);
        intent.putExtras(bundle);
        intent.putExtra("headerID", headerID);
        intent.putExtra("orderNumber", orderNumber);
        intent.putExtra("navigationFrom", "fromSummaryPage");
        startActivity(intent);
    }

    @Override
    protected Call<? extends OrderHeader> getItemsForAndroid(String orderId, ServiceRequest serviceRequest) {
        return serviceRequest.getPickingItemsforAndroid(orderId);
    }

    @Override
    protected Call<List<PickingOrderHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest){
        return  serviceRequest.findPickingTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    protected void startOrdersViewActivity(List<PickingOrderHeader> orders) {
        Intent intent = new Intent(this, PickingOrdersViewActivity.class);
        Bundle bundle = new Bundle();
        // The list is stored under the key held in the ordersList string resource, so the
        // receiving screen must read with the same resource; the cast assumes the list is
        // serializable.
        bundle.putSerializable(getResources().getString(R.string.ordersList), (Serializable) orders);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected String getQuantity() {
        return null;
    }

    @Override
    protected  Call<String> updateOrderPallet(ServiceRequest serviceRequest, String headerID, String orderNumber)  {
        // The status is changed on the item itself before the call is built, so the local pallet
        // already carries the new status before any response; when getStatus returns null, the
        // item is sent with a null status.
        palletItem.setItemStatus(getStatus());
        return serviceRequest.updatePickingItem(palletItem);
    }


}

/*
 * Delivery summary screen shown after items are processed. It hides the base summary content and
 * lists the processed items instead, grouped by parent id. It sets a pallet's delivered quantity
 * to one and picks the next status from the item's action status or by comparing quantities. The
 * update sends every processed item with its own next status. setValues needs the recycler view
 * that mapLayout looks up, and fetching the orders list first asks the server to complete the
 * delivery.
 */
package be.rennetra.combowarehouse.activities.delivery;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.DeliveryItemsViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.activities.OrderSummaryActivity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.processingEntity.DeliveryProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DeliverySummaryActivity extends OrderSummaryActivity<DeliveryHeader, DeliveryItem> {

    private static final String TAG = "StatusEntity";
    protected RecyclerView orderItemsRecyclerView;
    /**
     * Maps a parent id to its child items. It stays empty unless setValues finds processed items,
     * and it feeds the list adapter.
     */
    protected HashMap<String, List<DeliveryItem>> parentIdAndItemMap = new HashMap<>();
    DeliveryProcessingEntity deliveryProcessingEntity = null;

    @Override
    protected void setValues() {
        // processingEntity must be a DeliveryProcessingEntity, or this cast throws.
        deliveryProcessingEntity = (DeliveryProcessingEntity) processingEntity;
        if (palletItem != null) {
            // A pallet always counts as one delivered unit, which getStatus later compares with
            // the item quantity.
            palletItem.setDeliveredQuantity(BigDecimal.ONE);
        }
        if (processingEntity.getItemsBeingProcessed() != null) {
            parentIdAndItemMap = Utils.segregateParentAndChildItems(processingEntity.getItemsBeingProcessed(), null, mContext);
        }
        // initializeList uses orderItemsRecyclerView, so mapLayout must already have run. The
        // adapter is set before the base class sets its values.
        initializeList();
        super.setValues();
    }

    @Override
    protected void mapLayout() {
        super.mapLayout();
        summaryContentView.setVisibility(View.GONE);
        orderItemsRecyclerView = (RecyclerView) findViewById(R.id.itemsRecyclerView);
        orderItemsRecyclerView.setVisibility(View.VISIBLE);
        // The loaded-quantity row appears only when a single item is being processed, not a whole
        // pallet.
        if (currentProcessingItem != null) {
            confirmedQuantityLayout.setVisibility(View.VISIBLE);
            confirmedQuantityTxt.setText(R.string.quantityLoaded);
        }
    }

    private void initializeList() {
        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the parent-to-children map and the delivery processing entity.
        DeliveryItemsViewAdapter adapter = new DeliveryItemsViewAdapter(this, null, parentIdAndItemMap, null, true, deliveryProcessingEntity);
        orderItemsRecyclerView.setAdapter(adapter);
    }

    protected StatusEntity getStatus() {
        // The current item is preferred over the pallet item; with neither present, the method
        // returns null.
        DeliveryItem item = (currentProcessingItem != null ? currentProcessingItem : palletItem);
        StatusEntity newStatus = null;
        if (item != null) {
            List<StatusEntity> allowedStatus = item.getItemStatus().getAllowedNext();
            // An action status takes priority and selects the first allowed status with the
            // matching state. A StatusReference not listed, or no allowed match, leaves the result
            // null.
            if (item.getActionStatus() != null) {
                StatusReference status = item.getActionStatus();
                switch (status) {
                    case postProcess:
                        newStatus = allowedStatus.stream().filter(s -> s.getState().isPostProcess()).findFirst().orElse(null);
                        break;
                    case complete:
                        newStatus = allowedStatus.stream().filter(s -> s.getState().isCompleted()).findFirst().orElse(null);
                        break;
                    case manco:
                        newStatus = allowedStatus.stream().filter(s -> s.getState().isIncomplete()).findFirst().orElse(null);
                        break;
                    case block:
                        newStatus = allowedStatus.stream().filter(s -> s.getState().isBlocked()).findFirst().orElse(null);
                        break;
                }
            } else if (item.isStarted()) {
                if (item.getQuantity().compareTo(item.getDeliveredQuantity()) > 0) {
                    newStatus = allowedStatus.stream().filter(s -> s.getState().isIncomplete()).findFirst().orElse(null);
                } else {
                    newStatus = allowedStatus.stream().filter(s -> s.getState().isCompleted()).findFirst().orElse(null);
                }
            }
        }
        return newStatus;
    }

    @Override
    public Class<?> getItemsViewClass() {
        return DeliveryItemsViewActivity.class;
    }

    @Override
    public Class<?> getOrdersViewClass() {
        return DeliveryOrdersViewActivity.class;
    }

    @Override
    public void setOldStatus() {
        // Only the first call records a status, so later calls keep the status from before the
        // update.
        if (oldStatus == null) {
            oldStatus = (currentProcessingItem != null ? currentProcessingItem : palletItem).getItemStatus();
        }
    }


    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.deliverySummary);
    }

    @Override
    protected String getLocationText() {
        return getResources().getString(R.string.location);
    }

    @Override
    protected String getLocation() {
        if (currentProcessingItem != null && currentProcessingItem.getLocation() != null) {
            return currentProcessingItem.getLocation().getBinlocation();
        }
        return null;
    }

    @Override
    protected String getLocation(DeliveryItem item) {
        // Without a current item, the first pallet child supplies the location; with one, that
        // item's own location is used.
        if (currentProcessingItem == null) {
            if (palletChildren != null && !palletChildren.isEmpty() && palletChildren.get(0).getLocation() != null) {
                return palletChildren.get(0).getLocation().getBinlocation();
            }
        } else {
            return getLocation();
        }
        return null;
    }

    @Override
    protected String getLocationBarcode(DeliveryItem item) {
        // The item's own barcode is used only when palletChildren is null; an empty children list
        // yields null.
        if (palletChildren != null) {
            if (!palletChildren.isEmpty()) {
                DeliveryItem tmp = palletChildren.get(0);
                if (tmp.getLocation() != null && tmp.getLocation().getBarcode() != null) {
                    return tmp.getLocation().getBarcode();
                }
            }
        } else if (item.getLocation() != null && item.getLocation().getBarcode() != null) {
            return item.getLocation().getBarcode();
        }

        return null;
    }

    @Override
    protected String getConfirmedQuantityText() {
        return getResources().getString(R.string.quantityLoaded);
    }

    @Override
    protected String getConfirmedQuantity() {
        // A delivered quantity of BigDecimal.ONE shows as "1"; a missing value shows as an empty
        // string.
        DeliveryItem item = (currentProcessingItem != null ? currentProcessingItem : palletItem);
        if (item.getDeliveredQuantity() != null) {
            return item.getDeliveredQuantity().toString();
        } else {
            return "";
        }
    }

    @Override
    public Call<List<DeliveryHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
        return serviceRequest.findDeliveryTasksForMe(AndroidOrderParamter.factory());
    }

    /**
     * Runs on every orders-list fetch of this screen: when no line of the delivery is left to show
     * after the confirm, or when its lines can't be fetched. The delivery is completed before the
     * orders list is fetched.
     */
    @Override
    public void getOrdersList(ComboActivity mActivity, ServiceRequest serviceRequest) {
        ServerRequestUtil.completeDelivery(serviceRequest, this, headerID);
        super.getOrdersList(mActivity, serviceRequest);
    }

    @Override
    public Call<DeliveryHeader> getItemsForAndroid(String headerId, ServiceRequest serviceRequest) {
        return serviceRequest.getDeliveryItemsforAndroid(headerId);
    }

    @Override
    public Call<String> updateOrderItem(ServiceRequest serviceRequest) {
        // The old status must be captured before the loop overwrites each item's status with its
        // own next status. All items then go to the server in one request.
        setOldStatus();
        for (DeliveryItem item : processingEntity.getItemsBeingProcessed()) {
            item.setItemStatus(item.getNextStatus());
        }
        return serviceRequest.updateDeliveryItems(processingEntity.getItemsBeingProcessed());
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse reponse, Response response) {
        // Replies are handled by the base class first. A STATUS reply then carries the new status,
        // whose id is shown in the status view.
        super.onSuccess(reponse, response);
        switch (reponse) {
            case STATUS:
                newStatus = (StatusEntity) response.body();
                status.setText(newStatus.getId());
                break;
        }
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Delivery;
    }

    @Override
    protected String getOrderExceptionText() {
        // The delivery summary supplies no exception or mismatch texts; this method and the two
        // below it return null.
        return null;
    }

    @Override
    protected String getOrderMisMatch() {
        return null;
    }

    @Override
    protected String getReasonForMismatch() {
        return null;
    }
}

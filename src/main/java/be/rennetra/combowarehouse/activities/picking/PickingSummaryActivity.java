/*
 * Shows the summary page for a picking task, either for one item or for a pallet, and builds the
 * update that is sent to the server. Almost every getter uses the current processing item and
 * falls back to the pallet item when there is none. A started item is treated as the pick step and
 * an in-progress item as the drop step, which sets the title, location label, location barcode and
 * exception text. setValues must run first, because it copies processingEntity into
 * pickProcessingEntity, and the later methods read that copy. When the multi-product flow is
 * enabled, the normal summary view is swapped for a list of every item being processed, and all of
 * them are sent in one update call.
 */
package be.rennetra.combowarehouse.activities.picking;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.PickingItemsViewAdapter;
import be.rennetra.combowarehouse.core.activities.OrderSummaryActivity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.processingEntity.PickProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;

/**
 * Summary page for picking items
 */
public class PickingSummaryActivity extends OrderSummaryActivity<PickingOrderHeader, PickingOrderItem> {

    // This is a copy reference of the processingEntity instance variable, to avoid unnecessary typecasting
    PickProcessingEntity pickProcessingEntity = null;

    /**
     * This is the parent method which sets the values into the fields being displayed
     */
    @Override
    protected void setValues() {
        // The cast is done once here. initializeItemFields, setOldStatus and updateOrderItem all
        // dereference pickProcessingEntity, so they depend on setValues having run before them.
        pickProcessingEntity = (PickProcessingEntity) processingEntity;

        // A pallet item in the started state gets confirmedFrom set to one, and one in progress
        // gets confirmedTo set to one. Both are set before the base class fills the fields from
        // the item.
        if (palletItem != null) {
            if (palletItem.isStarted()) {
                palletItem.setConfirmedFrom(BigDecimal.ONE);
            }

            if (palletItem.isInProgress()) {
                palletItem.setConfirmedTo(BigDecimal.ONE);
            }

            //Shows the number of items on the pallet
            if (palletItem.getNoOfChildren() != null) {
                noOfItems.setText(palletItem.getNoOfChildren().toString());
            }
        }

        // The base class fills the common fields before the branch decides between the
        // multi-product list and the single-item checks.
        super.setValues();
        // In the multi-product flow, the sales-origin marking and the red highlighting below are
        // skipped, because the list view replaces the single-item fields.
        if (pickProcessingEntity.isMultiProductFlowEnabled()) {
            initializePickSummaryForStartedState();
        } else {
            super.setValues();
            checkForProcessingViaSales();
            additinalValidationChecks();
        }
    }

    /**
     * Hides the single-item summary and shows every item being processed in a vertical
     * RecyclerView, using the picking adapter.
     */
    protected void initializePickSummaryForStartedState() {
        summaryContentView.setVisibility(View.GONE);

        orderItemsRecyclerView = findViewById(R.id.itemsRecyclerView);
        orderItemsRecyclerView.setVisibility(View.VISIBLE);
        orderItemsRecyclerView.setHasFixedSize(true);

        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The map has a single entry, keyed by the root string, that holds the whole list of items
        // being processed, so the adapter gets all of them under one category.
        HashMap categoryToItemsMap = new HashMap<>();
        categoryToItemsMap.put(mContext.getString(R.string.root), pickProcessingEntity.getItemsBeingProcessed());
        PickingItemsViewAdapter pickingAdapter = new PickingItemsViewAdapter<>(this, null, categoryToItemsMap, null,
                true, pickProcessingEntity);
        orderItemsRecyclerView.setAdapter(pickingAdapter);
    }

    @Override
    protected void initializeItemFields() {
        // The item fields are filled only when an item or a header is set. Otherwise the fields
        // keep their current values.
        if (currentProcessingItem != null || currentProcessingHeader != null) {
            super.initializeItemFields();
            if (pickProcessingEntity.getContainer() != null) {
                // The pallet barcode field lists the pallets linked to the scanned items, but only
                // when the entity has a container.
                this.palletBarcode.setText(pickProcessingEntity.fetchListOfPalletsLinkedWithItemsBeingScanned());
            }

            this.quantityField.setText(pickProcessingEntity.getRequiredQuantity().toString());
        }
    }

    /**
     * This method is calling additional validation check for displaying items in red if confirmed quantity < requested quantity
     */
    private void additinalValidationChecks() {
        // The current item is used when it is set, otherwise the pallet item. The colour checks
        // apply only to items in the started state.
        PickingOrderItem orderItem = currentProcessingItem != null ? currentProcessingItem : palletItem;
        if (orderItem != null && orderItem.isStarted()) {

            if (orderItem.getActionStatus() != null) {
                // Of the action statuses, only block recolours the status text. Any other value
                // leaves it unchanged.
                switch (orderItem.getActionStatus()) {
                    case block:
                        this.status.setTextColor(getResources().getColor(R.color.Red));
                        break;
                }
            }

            // A short pick shows in red. For example, a cumulative confirmed quantity of 3 against
            // a quantity of 5 compares as below zero and turns red, while 5 against 5 compares as
            // 0 and keeps the normal colour.
            if (orderItem.getCummulativeConfirmedQuantity().compareTo(orderItem.getQuantity()) < 0) {
                this.confirmedQuantityField.setTextColor(getResources().getColor(R.color.Red));
                this.confirmedQuantityUnits.setTextColor(getResources().getColor(R.color.Red));
            }
        }
    }

    /**
     * Marks the item as processed via sales when the first scanned barcode came from a sales order
     */
    protected void checkForProcessingViaSales() {
        // Only the value that the HashMap iterator returns first is checked. A null or empty map
        // counts as not via sales.
        HashMap<String, ProcessingFrom> map = processingEntity.getBarcodeValuePair();

        boolean isProcessingViaSales = map != null && !map.isEmpty() ?

                map.values().iterator().next().equals(ProcessingFrom.SalesOrder) : false;

        if (isProcessingViaSales) {
            PickingOrderItem orderItem = currentProcessingItem != null ?
                    currentProcessingItem : palletItem;
            // The flag goes on whichever item the summary is showing: the current item if it is
            // set, otherwise the pallet item.
            orderItem.setProcessedViaSales(true);
        }

    }

    /**
     * This method has logic for showing/hiding the fields
     */
    @Override
    protected void mapLayout() {
        super.mapLayout();
        if (currentProcessingItem != null) {
            // The confirmed-quantity row is hidden only at the drop step of a sales-order pick.
            // Every other current item shows it, and when no current item is set its visibility is
            // left to the base class.
            if (currentProcessingItem.isInProgress() && currentProcessingItem.getPickingType().equals(PickingType.SalesOrderPicking)) {
                this.confirmedQuantityLayout.setVisibility(View.GONE);
            } else {
                this.confirmedQuantityLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the summary page status of the original item, the current item or the pallet item
     */
    @Override
    protected StatusEntity getStatus() {
        // The original item wins when the current item has one, then the current item, then the
        // pallet item. The status shown on the summary page always comes from the first of these
        // that exists.
        PickingOrderItem orderItem = currentProcessingItem != null ?
                currentProcessingItem.getOriginalItem() != null ?
                        currentProcessingItem.getOriginalItem()
                        : currentProcessingItem
                : palletItem;
        return orderItem.getStatusOnSummaryPage();
    }

    @Override
    protected String getActionBarTitle() {
        PickingOrderItem orderItem = currentProcessingItem != null ?
                currentProcessingItem : palletItem;
        if (orderItem != null) {
            if (orderItem.isStarted()) {
                // The title has the form "<pick confirmation text>-<orderNumber>", with the drop
                // confirmation text used instead for items in progress.
                return getResources().getString(R.string.pickConfirmation) + "-" + orderNumber;
            } else if (orderItem != null && orderItem.isInProgress()) {
                return getResources().getString(R.string.dropConfirmation) + "-" + orderNumber;
            }
        }
        // With no item, or an item in neither state, the title is the bare order number.
        return orderNumber;
    }

    @Override
    protected String getLocationText() {
        PickingOrderItem orderItem = currentProcessingItem != null ?
                currentProcessingItem : palletItem;
        if (orderItem != null) {
            if (orderItem.isStarted()) {
                return getResources().getString(R.string.itemPickLocation);
            } else if (orderItem.isInProgress()) {
                return getResources().getString(R.string.itemDropLocation);
            }
        }
        return "";
    }

    @Override
    protected String getLocation() {
        PickingOrderItem orderItem = currentProcessingItem != null ?
                currentProcessingItem : palletItem;
        String binLocation;
        if (orderItem != null) {
            // The bin locations are walked along the additional-item chain. For a chain B1 → B2 →
            // B3, seperatedConcat is called with B1 and B2, then with that result and B3, each
            // time using the "," separator.
            binLocation = orderItem.getBinLocation();
            // Append the bin locations of all chained additional items
            for (PickingOrderItem additionalItem = orderItem.getAdditionalItem(); additionalItem != null; additionalItem = additionalItem.getAdditionalItem()) {
                binLocation = Utils.seperatedConcat(",", binLocation, additionalItem.getBinLocation());
            }
        } else {
            // When there is neither a current item nor a pallet item, the result is an empty
            // string.
            binLocation = "";
        }
        return binLocation;
    }

    @Override
    protected String getLocation(PickingOrderItem orderItem) {
        String binLocation;
        // requireNonNull throws a NullPointerException for a null item. An item without a status
        // gives null here, while the no-argument overload gives an empty string.
        if (Objects.requireNonNull(orderItem).getItemStatus() != null) {
            binLocation = orderItem.getBinLocation();
            // Append the bin locations of all chained additional items
            for (PickingOrderItem additionalItem = orderItem.getAdditionalItem(); additionalItem != null; additionalItem = additionalItem.getAdditionalItem()) {
                binLocation = Utils.seperatedConcat(",", binLocation, additionalItem.getBinLocation());
            }
        } else {
            binLocation = null;
        }
        return binLocation;
    }

    @Override
    protected String getLocationBarcode(PickingOrderItem orderItem) {
        // A started item gives the barcode of its from-location and an in-progress item the
        // barcode of its to-location. Items in any other state, or with no matching location, give
        // null.
        if (Objects.requireNonNull(orderItem).getItemStatus() != null && orderItem.isStarted() &&
                orderItem.getLocationFrom() != null) {
            return orderItem.getLocationFrom().getBarcode();
        } else if (Objects.requireNonNull(orderItem).getItemStatus() != null && orderItem.isInProgress() &&
                orderItem.getLocationTo() != null) {
            return orderItem.getLocationTo().getBarcode();
        }

        return null;
    }

    @Override
    protected String getConfirmedQuantityText() {
        PickingOrderItem orderItem = currentProcessingItem != null ?
                currentProcessingItem : palletItem;
        // When there is neither a current item nor a pallet item, the result is an empty string.
        return orderItem != null ? orderItem.getConfirmedQuantityText(this.mContext) : "";
    }

    @Override
    protected String getConfirmedQuantity() {
        PickingOrderItem orderItem = currentProcessingItem != null ?
                currentProcessingItem : palletItem;
        // Same fallback as above: the current item, then the pallet item, then an empty string.
        return orderItem != null ? orderItem.getConfirmedQuantityOnSummaryPage(this.mContext) : "";
    }

    @Override
    protected String getOrderExceptionText() {
        PickingOrderItem orderItem = currentProcessingItem != null ?
                currentProcessingItem : palletItem;
        if (orderItem != null) {
            // A blocked item takes the block-reason label ahead of its state. Otherwise a started
            // item asks for a short-pick reason and an in-progress item asks for a mismatch
            // reason.
            if (orderItem.getActionStatus() != null) {
                switch (orderItem.getActionStatus()) {
                    case block:
                        return getResources().getString(R.string.blockReason) + ": ";
                }
            }
            if (orderItem.isStarted()) {
                return getResources().getString(R.string.shortPickReason);
            } else if (orderItem.isInProgress()) {
                return getResources().getString(R.string.reasonForMismatch);
            }
        }
        return "";
    }

    @Override
    protected String getReasonForMismatch() {
        // The reason is read only from the current processing item, never from the pallet item.
        return currentProcessingItem.getReasonForMismatch();
    }

    @Override
    protected String getOrderMisMatch() {
        // A reason of "damaged" on a started item gives "Pick Mismatch: damaged". A null, empty or
        // whitespace-only reason gives "".
        String misMatchReason = getReasonForMismatch();
        if (misMatchReason != null && !misMatchReason.trim().isEmpty()) {
            if (currentProcessingItem.isStarted()) {
                return "Pick Mismatch: " + getReasonForMismatch();
            } else if (currentProcessingItem.isInProgress()) {
                return "Drop Mismatch: " + getReasonForMismatch();
            }
        }
        return "";
    }

    @Override
    public Class<?> getItemsViewClass() {
        return PickingItemsViewActivity.class;
    }

    @Override
    public Class<?> getOrdersViewClass() {
        return PickingOrdersViewActivity.class;
    }

    /**
     * This method is used to initially initialize the old status of the item before it was edited
     */
    @Override
    public void setOldStatus() {
        // The status is captured only on the first call, so later calls keep the status the item
        // had before editing.
        if (oldStatus == null) {
            if(currentProcessingItem != null) {
                oldStatus = currentProcessingItem.getItemStatus();
            } else {
                oldStatus = palletItem.getItemStatus();
            }
        }

        // In the multi-product flow, an old status that is in progress is replaced by the item's
        // started status.
        if(pickProcessingEntity.isMultiProductFlowEnabled() && oldStatus.getState().isInProgress()){
            if(currentProcessingItem != null){
                oldStatus = currentProcessingItem.getStatusUtil().getStartedStatus();
            } else {
                oldStatus = palletItem.getStatusUtil().getStartedStatus();
            }
        }
    }

    /**
     * This method fetches only the picking tasks corresponding to the current user
     */
    @Override
    public Call<List<PickingOrderHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
        // The server is asked only for the current user's picking tasks, with default order
        // parameters from the factory.
        return serviceRequest.findPickingTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    public Call<PickingOrderHeader> getItemsForAndroid(String headerId, ServiceRequest serviceRequest) {
        return serviceRequest.getPickingItemsforAndroid(headerId);
    }

    @Override
    public Call<String> updateOrderItem(ServiceRequest serviceRequest) {
        // setOldStatus must run before the item statuses below are overwritten, so oldStatus keeps
        // the status from before the update.
        setOldStatus();
        if (pickProcessingEntity.isMultiProductFlowEnabled()) {
            // Each processed item's linked items take their status from what the summary page
            // shows.
            for (Object item : pickProcessingEntity.getItemsBeingProcessed()) {
                List<PickingOrderItem> linkedItems = ((PickingOrderItem) item).getLinkedItems();
                for (PickingOrderItem linkedItem: linkedItems) {
                    linkedItem.setReasonForMismatch(linkedItem.getReasonForMismatch());
                    linkedItem.setItemStatus(linkedItem.getStatusOnSummaryPage());
                }
            }
            // The whole list of items being processed goes to the server in one call.
            return serviceRequest.updatePickingItems(processingEntity.getItemsBeingProcessed());
        }
        else {
            if (currentProcessingItem != null) {
                // Single-item flow sends the current item with the items split off it, or the
                // pallet item when no item is set. No mismatch reason is set on the pallet item.
                currentProcessingItem.setReasonForMismatch(getOrderMisMatch());
                // Each item in the additional-item chain gets its own summary-page status before
                // the current item's status is set.
                for (PickingOrderItem additionalItem = currentProcessingItem.getAdditionalItem(); additionalItem != null; additionalItem = additionalItem.getAdditionalItem()) {
                    additionalItem.setItemStatus(additionalItem.getStatusOnSummaryPage());
                }
                // getStatus may return the original item's status, which is then written onto the
                // current item.
                currentProcessingItem.setItemStatus(getStatus());
                return serviceRequest.updatePickingItem(currentProcessingItem);
            } else {
                // The pallet path sets only the status before sending.
                palletItem.setItemStatus(getStatus());
                return serviceRequest.updatePickingItem(palletItem);
            }
        }
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Picking;
    }

}

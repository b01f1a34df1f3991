/*
 * Summary screen for production work, showing one production step, one production order header, or
 * (in the multi-product flow) a list of steps, and sending the chosen status and reason to the
 * server. setValues picks between the multi-item list and the inherited single-item summary, and
 * mapLayout relabels the inherited fields for steps or orders. When no header is set, the getters
 * read the step, falling back to palletItem; otherwise they read the header. updateOrderItem first
 * captures the old status, then writes reason or note and status onto the step(s) or header and
 * returns the matching Retrofit call. A status fetched from the server in onSuccess is kept as
 * newStatus and then takes priority over the computed one.
 */
package be.rennetra.combowarehouse.activities.production;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.ProductionOrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.activities.OrderSummaryActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.processingEntity.ProductionProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductionSummaryActivity extends OrderSummaryActivity<ProductionOrderHeader, ProductionOrderStep> {

    /**
     * Typed view of the inherited processingEntity, assigned in setValues; updateOrderItem reads
     * it, so it relies on setValues having run first.
     */
    ProductionProcessingEntity productionProcessingEntity = null;

    @Override
    protected void setValues() {

        // The cast has to happen before the branch because the condition below asks the production
        // entity whether the multi product flow is enabled.
        productionProcessingEntity = (ProductionProcessingEntity) processingEntity;
        // The multi product list is only used when a step is being processed; with only a header
        // set, the normal single summary is shown even if the flow is enabled.
        if (currentProcessingItem != null &&  productionProcessingEntity.isMultiProductFlowEnabled()){
            initializeSummaryForMultiItems();
        } else {
            super.setValues();
            checkForProcessingViaSales();
        }
    }

    /**
     * Sets up the summary recycler view listing all items processed in the multi product flow.
     */
    protected void initializeSummaryForMultiItems(){
        // The single-item content panel is hidden because the recycler view replaces it in this
        // mode.
        summaryContentView.setVisibility(View.GONE);

        orderItemsRecyclerView = (RecyclerView) findViewById(R.id.itemsRecyclerView);
        orderItemsRecyclerView.setVisibility(View.VISIBLE);

        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // All processed items go under one key (the root string), so the adapter shows them as a
        // single group.
        HashMap<String, ArrayList<OrderItem>> groupedOrderPair = new HashMap<>();
        groupedOrderPair.put(mContext.getString(R.string.root), (ArrayList) processingEntity.getItemsBeingProcessed());

        ProductionOrderItemsViewAdapter adapter = new ProductionOrderItemsViewAdapter(this, null, groupedOrderPair, null, true, productionProcessingEntity);
        orderItemsRecyclerView.setAdapter(adapter);
    }

    /**
     * Method thats checks and set the flag to true if production is performed via a SalesOrder.
     */
    protected void checkForProcessingViaSales(){
        HashMap<String, ProcessingFrom> processingResults = processingEntity.getBarcodeValuePair();
        // Only the first value of the map decides; a null or empty map gives false, and any other
        // first value than SalesOrder also gives false.
        Boolean processedViaSalesOrder = !(processingResults == null || processingResults.isEmpty()) &&
                processingResults.values().iterator().next().equals(ProcessingFrom.SalesOrder);

        if (processedViaSalesOrder) {
            if (currentProcessingHeader != null) {
                currentProcessingHeader.setProcessedViaSales(true);
            }
            if (currentProcessingItem != null) {
                currentProcessingItem.setProcessedViaSales(true);
            }
        }
    }

    /**
     * Method used to map layout from super class and change mapping for production processing type
     */
    @Override
    protected void mapLayout(){
        super.mapLayout();

        // A step takes precedence over a header, so the labels describe consumed material and
        // required quantity for steps, and produced versus requested quantity for orders.
        if (currentProcessingItem != null) {
            confirmedQuantityLayout.setVisibility(View.VISIBLE);
            confirmedQuantityTxt.setText(R.string.consumedQuantity);
            itemNumberTv.setText(R.string.step);
            productNameTv.setText(R.string.stepMaterial);
            productBarcodeTv.setText(R.string.materialBarcode);
            quantityFieldTv.setText(R.string.requiredQuantity);
        } else if (currentProcessingHeader != null){
            confirmedQuantityLayout.setVisibility(View.VISIBLE);
            confirmedQuantityTxt.setText(R.string.producedQuantity);
            itemNumberTv.setText(R.string.orderNumber);
            quantityFieldTv.setText(R.string.requestedQuantity);
        }
    }

    @Override
    protected StatusEntity getStatus() {
        // Without a header, the status comes from the current step, or from palletItem when no
        // step is set.
        if (currentProcessingHeader == null) {
            ProductionOrderStep orderStep = currentProcessingItem != null ? currentProcessingItem : palletItem;
            return orderStep.getStatusOnSummaryPage();
        } else {
            return currentProcessingHeader.getStatusOnSummaryPage();
        }
    }

    @Override
    protected String getActionBarTitle() {
        if (currentProcessingHeader == null) {
            return getResources().getString(R.string.stepSummary);
        } else {
            return getResources().getString(R.string.productionSummary);
        }
    }

    @Override
    protected String getLocationText() {
        if(currentProcessingHeader == null) {
            return getResources().getString(R.string.stepLocation);
        } else {
            return getResources().getString(R.string.workplaceLocation);
        }
    }

    @Override
    protected String getLocation() {
        // The step is resolved before the branch but is only read in the step branch; the header
        // branch uses the workplace bin location instead.
        ProductionOrderStep orderStep = currentProcessingItem != null ? currentProcessingItem : palletItem;
        if (currentProcessingHeader == null) {
            return orderStep.getStepLocation().getBinlocation();
        } else {
            return currentProcessingHeader.getWorkplaceLocation().getBinlocation();
        }
    }

    @Override
    protected String getConfirmedQuantityText() {
        if(currentProcessingHeader == null) {
            return getResources().getString(R.string.consumedQuantity);
        } else {
            return getResources().getString(R.string.producedQuantity);
        }
    }

    @Override
    protected String getConfirmedQuantity() {
        if(currentProcessingHeader == null) {
            ProductionOrderStep orderStep = currentProcessingItem != null ? currentProcessingItem : palletItem;

            // Products with no stock movement have no meaningful quantity, so the summary shows
            // yes or no for whether the product was taken; for example isProductTaken true gives
            // the yes string.
            if (orderStep.getProduct() != null && orderStep.getProduct().isNoStockMovement()) {
                return getString(orderStep.isProductTaken() ? R.string.yes : R.string.no);
            }
            return orderStep.getConsumedQuantity().toString();
        } else {
            return currentProcessingHeader.getProducedQuantity().toString();
        }
    }

    @Override
    protected String getOrderExceptionText() {
        return getResources().getString(R.string.reasonForMismatch);
    }

    @Override
    protected String getReasonForMismatch() {
        if(currentProcessingHeader == null) {
            // In the step case the reason is read from currentProcessingItem only, without the
            // palletItem fallback used by the other getters.
            return currentProcessingItem.getReason();
        } else {
            return currentProcessingHeader.getNote();
        }
    }

    @Override
    protected String getOrderMisMatch() {
        String reasonForMismatch = getReasonForMismatch();
        // A blank reason becomes the empty string; for example "   " gives "", while " late " is
        // returned untrimmed.
        return reasonForMismatch != null && !reasonForMismatch.trim().isEmpty() ? getReasonForMismatch() : "";
    }

    @Override
    public Class<?> getItemsViewClass() {
        return ProductionItemsViewActivity.class;
    }

    @Override
    public Class<?> getOrdersViewClass() {
        return ProductionOrdersView.class;
    }

    @Override
    public void setOldStatus() {
        // oldStatus is only captured once, so repeated updates keep the status from before the
        // first update.
        if (oldStatus == null) {
            if (currentProcessingItem != null) {
                this.oldStatus = currentProcessingItem.getItemStatus();
            } else if (currentProcessingHeader != null) {
                this.oldStatus = currentProcessingHeader.getHeaderStatus();
            } else {
                this.oldStatus = null;
            }
        }
    }

    @Override
    public Call<List<ProductionOrderHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
        return serviceRequest.findProductionOrdersForMe(AndroidOrderParamter.factory());
    }

    @Override
    public Call<ProductionOrderHeader> getItemsForAndroid(String orderId, ServiceRequest service) {
        return service.getProductionOrderItemsForAndroid(orderId);
    }

    @Override
    public Call<String> updateOrderItem(ServiceRequest serviceRequest) {
        // The old status has to be recorded before the code below overwrites the item or header
        // status.
        setOldStatus();

        if(currentProcessingHeader == null) {
            if(productionProcessingEntity.isMultiProductFlowEnabled()) {
                // In the multi product flow every step gets the status from its own summary page,
                // newStatus is not applied, and the whole list is sent in one call.
                for (ProductionOrderStep step : (ArrayList<ProductionOrderStep>) productionProcessingEntity.getItemsBeingProcessed()) {
                    step.setReason(step.getReason());
                    step.setItemStatus(step.getStatusOnSummaryPage());
                }
                return  serviceRequest.updateProductionSteps(processingEntity.getItemsBeingProcessed());
            } else {
                currentProcessingItem.setReason(getOrderMisMatch());

                // A status chosen through the server (stored by onSuccess on a STATUS response)
                // overrides the status computed by getStatus.
                if (newStatus != null) {
                    currentProcessingItem.setItemStatus(newStatus);
                } else {
                    currentProcessingItem.setItemStatus(getStatus());
                }

                return serviceRequest.updateProductionStep(currentProcessingItem);
            }
        } else {
            currentProcessingHeader.setNote(getOrderMisMatch());

            if (newStatus != null) {
                currentProcessingHeader.setHeaderStatus(newStatus);
            } else {
                currentProcessingHeader.setHeaderStatus(getStatus());
            }

            return serviceRequest.updateProductionOrder(currentProcessingHeader);
        }
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse serverRequestReponse, Response response){
        // The base class handles the response first; only a STATUS response is handled here,
        // storing the returned entity as newStatus and showing its id.
        super.onSuccess(serverRequestReponse, response);
        switch (serverRequestReponse){
            case STATUS:
                StatusEntity statusEntity = (StatusEntity) response.body();
                this.newStatus = statusEntity;
                status.setText((statusEntity).getId());
                break;
        }
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.ProductionOrder;
    }

    /**
     * The per-item location overloads return null here; the summary uses the no-argument
     * getLocation.
     */
    @Override
    protected String getLocation(ProductionOrderStep item) {
        return null;
    }

    @Override
    protected String getLocationBarcode(ProductionOrderStep item) {
        return null;
    }

}

/*
 * Bundles production orders with the picking orders that serve them so the whole batch can be
 * handled through the OrderHeader interface like a single order. The batch id and batch number
 * stand in for the header id and order number. The batch status stands in for the header status.
 * The "any item started/open/in progress" checks scan only the linked production orders.
 * getLinkedOrders flattens the steps picking order, the production orders and the sales picking
 * orders into one list. getIntentForItemsView serializes the whole batch into the Bundle for
 * OrdersInProductionBatchViewActivity, so every field travels with it.
 */
package be.rennetra.combowarehouse.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.activities.productionbatch.OrdersInProductionBatchViewActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * T is used only by getLinkedOrders, whose casts are unchecked: the list may mix
 * PickingOrderHeader and ProductionOrderHeader objects, so a caller's T must fit both or reading
 * an element throws ClassCastException.
 */
public class ProductionOrderBatch<T extends OrderHeader> implements Serializable, OrderHeader {

    /**
     * Dates and times are kept as plain strings; nothing in this class parses or compares them.
     */
    private String batchId, batchNumber, barcode, team, salesOrderNr, deadline, note, plannedStart, plannedEnd;
    private PickingOrderHeader stepsPickingOrder;
    private List<PickingOrderHeader> salesPickingOrders;
    /**
     * These production orders are the only input to the isAnyItem* checks below; the picking
     * orders never affect them.
     */
    private List<ProductionOrderHeader> linkedProductionOrders;
    private boolean priority;
    private StatusEntity productionBatchStatus;
    private LocationEntity workplaceLocation;
    private String subTitle;

    @Exclude
    StatusReference currentStatusTab;


    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public String getPlannedStart() {
        return plannedStart;
    }

    public void setPlannedStart(String plannedStart) {
        this.plannedStart = plannedStart;
    }

    public String getPlannedEnd() {
        return plannedEnd;
    }

    public void setPlannedEnd(String plannedEnd) {
        this.plannedEnd = plannedEnd;
    }

    /**
     * Through the interface a batch is identified by its batch id, and getOrderNr below reports
     * the batch number.
     */
    @Override
    public String getHeaderId() {
        return batchId;
    }

    @Override
    public String getOrderNr() {
        return batchNumber;
    }

    /**
     * Returns null rather than an empty list; the batch's orders are reached through
     * getLinkedOrders.
     */
    @Override
    public List getOrderItems() {
        return null;
    }

    @Override
    public String getTeam() {
        return team;
    }

    @Override
    public void setTeam(String team) {
        this.team = team;
    }

    /**
     * Boxes the primitive flag, so unlike some headers this never returns null.
     */
    @Override
    public Boolean getPriority() {
        return priority;
    }

    @Override
    public String getSscc() {
        return null;
    }

    /**
     * Returns null whatever the subTitle field holds, so the "subTitle" extra written by
     * getIntentForItemsView is null.
     */
    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public boolean isScannedOnHomeScreen() {
        return false;
    }

    /**
     * Intentionally a no-op, which keeps isScannedOnHomeScreen false for every batch.
     */
    @Override
    public void setScannedOnHomeScreen(boolean scannedOnHomeScreen) {

    }

    @Override
    public StatusEntity getHeaderStatus() {
        return productionBatchStatus;
    }

    @Override
    public String getPicker() {
        return null;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public LocationEntity getWorkplaceLocation() {
        return workplaceLocation;
    }

    public void setWorkplaceLocation(LocationEntity workplaceLocation) {
        this.workplaceLocation = workplaceLocation;
    }

    public String getSalesOrderNr() {
        return salesOrderNr;
    }

    public void setSalesOrderNr(String salesOrderNr) {
        this.salesOrderNr = salesOrderNr;
    }

    public StatusEntity getProductionBatchStatus() {
        return productionBatchStatus;
    }

    public void setProductionBatchStatus(StatusEntity productionBatchStatus) {
        this.productionBatchStatus = productionBatchStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public PickingOrderHeader getStepsPickingOrder() {
        return stepsPickingOrder;
    }

    public void setStepsPickingOrder(PickingOrderHeader stepsPickingOrder) {
        this.stepsPickingOrder = stepsPickingOrder;
    }

    public List<PickingOrderHeader> getSalesPickingOrders() {
        return salesPickingOrders;
    }

    public void setSalesPickingOrders(List<PickingOrderHeader> salesPickingOrders) {
        this.salesPickingOrders = salesPickingOrders;
    }

    public List<ProductionOrderHeader> getLinkedProductionOrders() {
        return linkedProductionOrders;
    }

    public void setLinkedProductionOrders(List<ProductionOrderHeader> linkedProductionOrders) {
        this.linkedProductionOrders = linkedProductionOrders;
    }

    /**
     * Returns true at the first linked production order whose state is started, and false for a
     * null or empty list. For example, orders in states [open, started] return true on the second.
     * Each linked header must have a non-null status and state, or the loop throws
     * NullPointerException.
     */
    @Override
    public boolean isAnyItemStarted() {
        if (getLinkedProductionOrders() != null && !getLinkedProductionOrders().isEmpty()) {
            for (ProductionOrderHeader header : getLinkedProductionOrders()) {
                if (header.getHeaderStatus().getState().isStarted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isAnyItemStarted but tests isOpen; the same non-null status requirement
     * applies.
     */
    @Override
    public boolean isAnyItemOpen() {
        if (getLinkedProductionOrders() != null && !getLinkedProductionOrders().isEmpty()) {
            for (ProductionOrderHeader header : getLinkedProductionOrders()) {
                if (header.getHeaderStatus().getState().isOpen()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan again, testing isInProgress.
     */
    @Override
    public boolean isAnyItemInProgress() {
        if (getLinkedProductionOrders() != null && !getLinkedProductionOrders().isEmpty()) {
            for (ProductionOrderHeader header : getLinkedProductionOrders()) {
                if (header.getHeaderStatus().getState().isInProgress()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setCurrentStatusTab(StatusReference currentStatusTab) {
        this.currentStatusTab = currentStatusTab;
    }

    @Override
    public StatusReference getCurrentStatusTab() {
        return currentStatusTab;
    }

    /**
     * Carries no extras, unlike getIntentForItemsView.
     */
    @Override
    public Intent getItemsViewIntent(Context context) {
        return new Intent(context, OrdersInProductionBatchViewActivity.class);
    }

    /**
     * The receiving activity must read the same keys: "productionOrderBatch" for this batch,
     * "barcodeValuePair" for the map, and "subTitle".
     */
    @Override
    public Intent getIntentForItemsView(Context context, HashMap map, ArrayList list) {
        Intent returnIntent = new Intent(context, OrdersInProductionBatchViewActivity.class);
        final Bundle extras = new Bundle();
        extras.putSerializable("productionOrderBatch", this);
        extras.putSerializable("barcodeValuePair", map);
        extras.putString("subTitle", this.getSubTitle());
        returnIntent.putExtras(extras);
        return returnIntent;
    }

    /**
     * Builds a new list on each call in a fixed order: steps picking order, then linked production
     * orders, then sales picking orders. For example, one steps order, two production orders and
     * one sales order give size 4. Each sales picking order is marked as sales picking in place,
     * so the flag also sticks on the objects held by this batch.
     */
    public List<T> getLinkedOrders(){
        List<T> result = new ArrayList<>();
        if(getStepsPickingOrder() != null){
            result.add((T) getStepsPickingOrder());
        }
        if(getLinkedProductionOrders() != null){
            result.addAll((List<T>)getLinkedProductionOrders());
        }
        if(getSalesPickingOrders() != null){
            for(PickingOrderHeader salePickingOrder: getSalesPickingOrders()){
                salePickingOrder.setSalesPicking(true);
                result.add((T) salePickingOrder);
            }
        }

        return result;
    }

    /**
     * Reports the runtime class, so a subclass would report its own name.
     */
    @Override
    public String getClassName() {
        return this.getClass().getName();
    }
}

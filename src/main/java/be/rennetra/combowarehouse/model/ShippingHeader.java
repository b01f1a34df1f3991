/*
 * Carries the header of a shipping order through the OrderHeader interface: identifiers, customer,
 * linked sales order numbers, dates, transport planning and route, status flags and the list of
 * ShippingItem lines. Most members are plain accessors. The logic lies in choosing the effective
 * transport, joining the linked order numbers, and building the intent that opens
 * ShippingItemsViewActivity. That intent starts from the interface's default and adds the
 * sales-availability flag, the assigned transport and this header itself, so the header must stay
 * Serializable together with the objects it holds.
 */
package be.rennetra.combowarehouse.model;

import android.content.Context;
import android.content.Intent;

import be.rennetra.combowarehouse.activities.shipping.ShippingItemsViewActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.TransportRoute;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.Utils;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShippingHeader implements Serializable, OrderHeader {

    private String headerId;
    private String orderNr;
    private String customer;
    private List<String> linkedSalesOrderNos;
    private StatusEntity headerStatus;
    private String expectedDeliveryDate;
    private String shippingDate;
    private TransportPlanning transportAssigned = null;// Transport Planning
    private TransportPlanning transportPlanning = null;// Transport Planning
    private TransportRoute transportRoute = null;// Transport Route
    private Boolean areAllSalesItemsAvailable;

    private String team;
    private String picker;
    private String sscc;
    private Boolean priority;
    private String barcode;
    private String subTitle;

    /**
     * The three Exclude-marked fields below are set only through their setters; no other method
     * here fills them.
     */
    @Exclude
    private boolean scannedOnHomeScreen;
    @Exclude
    private boolean selected;
    @Exclude
    StatusReference currentStatusTab;

    /**
     * These flags are Boolean objects, but their isAnyItem getters return boolean. Each flag must
     * therefore be non-null when read, or unboxing throws NullPointerException.
     */
    private Boolean isAnyItemOpen;
    private Boolean isAnyItemStarted;
    private Boolean isAnyItemInProgress;
    private List<ShippingItem> orderItems;
    /**
     * Computed per instance from the runtime class, so a subclass reports its own name rather than
     * ShippingHeader.
     */
    private final String className = this.getClass().getName();

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @Override
    public String getSscc() {
        return sscc;
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public boolean isScannedOnHomeScreen() {
        return scannedOnHomeScreen;
    }

    @Override
    public void setScannedOnHomeScreen(boolean scannedOnHomeScreen) {
        this.scannedOnHomeScreen = scannedOnHomeScreen;
    }

    public String getShippingDate() {
        return shippingDate;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public void setExpectedDeliveryDate(String expectedDeliveryDate) {
        this.expectedDeliveryDate = expectedDeliveryDate;
    }


    public String getExpectedDeliveryDate() {
        return expectedDeliveryDate;
    }

    public TransportPlanning getTransportAssigned() {
        return transportAssigned;
    }

    public void setTransportAssigned(TransportPlanning transportAssigned) {
        this.transportAssigned = transportAssigned;
    }

    public TransportPlanning getTransportPlanning() {
        return transportPlanning;
    }

    public void setTransportPlanning(TransportPlanning transportPlanning) {
        this.transportPlanning = transportPlanning;
    }

    public TransportRoute getTransportRoute() {
        return transportRoute;
    }

    public void setTransportRoute(TransportRoute transportRoute) {
        this.transportRoute = transportRoute;
    }

    @Override
    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    @Override
    public String getOrderNr() {
        return orderNr;
    }

    public String getCustomer() {
        return customer;
    }

    public List<String> getLinkedSalesOrderNos() {
        return linkedSalesOrderNos;
    }

    public void setLinkedSalesOrderNos(List<String> linkedSalesOrderNos) {
        this.linkedSalesOrderNos = linkedSalesOrderNos;
    }

    @Override
    public String getPicker() {
        return picker;
    }

    public void setPicker(String picker) {
        this.picker = picker;
    }

    @Override
    public String getTeam() {
        return team;
    }

    @Override
    public void setTeam(String team) {
        this.team = team;
    }

    @Override
    public Boolean getPriority() {
        return priority;
    }

    public void setPriority(Boolean priority) {
        this.priority = priority;
    }

    @Override
    public boolean isAnyItemStarted() {
        return isAnyItemStarted;
    }

    @Override
    public boolean isAnyItemOpen() {
        return isAnyItemOpen;
    }

    @Override
    public boolean isAnyItemInProgress() {
        return isAnyItemInProgress;
    }

    @Override
    public void setCurrentStatusTab(StatusReference statusTab) {
        this.currentStatusTab = statusTab;
    }

    @Override
    public StatusReference getCurrentStatusTab() {
        return currentStatusTab;
    }

    @Override
    public StatusEntity getHeaderStatus() {
        return headerStatus;
    }

    public void setHeaderStatus(StatusEntity headerStatus) {
        this.headerStatus = headerStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Boolean getAreAllSalesItemsAvailable() {
        return areAllSalesItemsAvailable;
    }

    public void setAreAllSalesItemsAvailable(Boolean areAllSalesItemsAvailable) {
        this.areAllSalesItemsAvailable = areAllSalesItemsAvailable;
    }

    @Override
    public List<ShippingItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<ShippingItem> orderItems) {
        this.orderItems = orderItems;
    }

    public TransportPlanning getTransport() {
        // An assigned transport takes precedence, and the planned one is used only when nothing is
        // assigned. The result is null if neither is set.
        return transportAssigned == null ? transportPlanning : transportAssigned;
    }

    @Override
    public Intent getItemsViewIntent(Context context) {
        return new Intent(context, ShippingItemsViewActivity.class);
    }

    public String getLinkedSalesOrderNosInString() {
        // Starts from null and folds each number in with a comma separator via
        // Utils.seperatedConcat. An empty list therefore returns null, and a null list throws when
        // iterated.
        String orderNos = null;
        for (String orderNo : getLinkedSalesOrderNos()) {
            orderNos = Utils.seperatedConcat(",", orderNos, orderNo);
        }

        return orderNos;
    }

    @Override
    public Intent getIntentForItemsView(Context context, HashMap barcodeValuePairHashMap, ArrayList orderItems) {
        // Builds on the interface's default intent and then adds the shipping extras. The
        // transportPlanning key carries only the assigned transport, so it can be null even when
        // getTransport would fall back to a planned one.
        Intent intent = OrderHeader.super.getIntentForItemsView(context, barcodeValuePairHashMap, orderItems);
        intent.putExtra("areAllSalesItemsAvailable", getAreAllSalesItemsAvailable());
        intent.putExtra("transportPlanning", getTransportAssigned());
        // The whole header is passed as a Serializable extra under the orderHeader key.
        intent.putExtra("orderHeader", this);
        return intent;
    }
}

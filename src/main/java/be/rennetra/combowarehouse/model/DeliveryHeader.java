/*
 * Holds one inbound delivery order's header data, such as order number, assignee, supplier, status
 * and items, as a Serializable OrderHeader. It also builds the Android intents that open the
 * delivery item list and the image upload screen for that order. Fields are filled through
 * setters, and the image-upload intent copies them back out as extras, together with the answer
 * from isOrderEditable. No status tab is kept: the tab getter returns null and the tab setter
 * discards its value.
 */
package be.rennetra.combowarehouse.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.activities.delivery.DeliveryImageUploadActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliveryItemsViewActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.StatusReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeliveryHeader implements Serializable, OrderHeader {
    /**
     * Taken from the runtime class when the object is built, so a subclass instance reports the
     * subclass name. Because it is an instance field, it travels with the object when serialized.
     */
    private final String className = getClass().getName();
    private String headerId;
    private String orderNr;
    private String assignee;
    private String deliveryDate;
    private String team;
    private String supplier;
    private Boolean priority;
    private String subTitle;
    private String sscc;

    private StatusEntity headerStatus;
    private List<DeliveryItem> orderItems;

    /**
     * No setter in this class assigns these three boxed flags, so they stay null until filled from
     * outside. The primitive is… accessors below unbox them and throw NullPointerException while
     * they are null.
     */
    private Boolean isAnyItemStarted;
    private Boolean isAnyItemOpen;
    private Boolean isAnyItemInProgress;

    private String barcode;

    private boolean scannedOnHomeScreen;

    public DeliveryHeader() {
    }

    public boolean isScannedOnHomeScreen() {
        return scannedOnHomeScreen;
    }

    public void setScannedOnHomeScreen(boolean scannedOnHomeScreen) {
        this.scannedOnHomeScreen = scannedOnHomeScreen;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public String getOrderNr() {
        return orderNr;
    }
    /**
     * The delivery's assignee also serves as the picker, so code written against a picker name
     * sees the same value.
     */
    public String getPicker(){
        return getAssignee();
    }

    public void setOrderNr(String orderNr) {
        this.orderNr = orderNr;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public Boolean getPriority() {
        return priority;
    }

    public void setPriority(Boolean priority) {
        this.priority = priority;
    }

    public boolean isAnyItemStarted() {
        return isAnyItemStarted;
    }

    public boolean isAnyItemOpen() {
        return isAnyItemOpen;
    }

    public boolean isAnyItemInProgress() {
        return isAnyItemInProgress;
    }

    public StatusEntity getHeaderStatus() {
        return headerStatus;
    }

    public void setHeaderStatus(StatusEntity headerStatus) {
        this.headerStatus = headerStatus;
    }

    public String getSscc() {
        return sscc;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<DeliveryItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<DeliveryItem> orderItems) {
        this.orderItems = orderItems;
    }


    public String getBarcode() { return barcode; }

    public void setBarcode(String barcode) { this.barcode = barcode; }

    public String getClassName() {
        return className;
    }


    /**
     * Returns only the target activity, with no extras, so callers must attach whatever the item
     * list screen reads.
     */
    public Intent getItemsViewIntent(Context context){
        return new Intent(context, DeliveryItemsViewActivity.class);
    }

    /**
     * Items go into the bundle as a Serializable ArrayList under "orderItems". putExtras merges
     * the bundle's entries into the intent extras, so all six keys end up side by side, and the
     * receiving activity must read these exact names.
     */
    public Intent getIntentForImageUploadActivity(Context context, ArrayList<DeliveryItem> orderItems){
        Intent intent = new Intent(context, DeliveryImageUploadActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("orderItems", orderItems);
        b.putString("subTitle", getSubTitle());

        intent.putExtras(b);
        intent.putExtra("headerID", getHeaderId());
        intent.putExtra("orderNumber", getOrderNr());
        // Evaluated when the intent is built, so the upload screen receives the editability as it
        // was at launch, not a live value.
        intent.putExtra("isItemsEditable", isOrderEditable());
        intent.putExtra("sscc", getSscc());

        return intent;
    }

    /**
     * Returns null in every case, so nothing that depends on a selected status tab ever sees one
     * for a delivery.
     */
    @Override
    public StatusReference getCurrentStatusTab() {
        return null;
    }

    /**
     * Does nothing, so a tab set here is not returned by the getter above.
     */
    @Override
    public void setCurrentStatusTab(StatusReference currentStatusTab) {
    }
}

/*
 * Holds one picking order's header as a Serializable OrderHeader: order data, picking type, items,
 * the containers used so far, and the status tab the order is viewed from. getLatestContainer
 * finds the most recently used container. isOrderEditable combines the current status tab with the
 * logged-in user's team memberships, and otherwise defers to OrderHeader's default rule.
 * currentStatusTab must be set before asking about editability for the in-progress rule to apply.
 */
package be.rennetra.combowarehouse.model;

import android.content.Context;
import android.content.Intent;

import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.AndroidTeamOfUser;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.utilities.Utils;
import be.rennetra.combowarehouse.utilities.core.Exclude;

import java.io.Serializable;
import java.util.List;

public class PickingOrderHeader implements Serializable, OrderHeader {
    private String headerId;
    private String orderNr;
    private String picker;
    private String dueDate;
    private String dueDateTime;
    private String team;
    private Boolean priority;
    private String subTitle;
    private String sscc;
    private PickingType pickingType;

    private String barcode;
    private boolean scannedOnHomeScreen;

    @Exclude
    private boolean salesPicking = false;
    private StatusEntity headerStatus;
    private List<PickingOrderItem> orderItems;
    /**
     * Containers attached to this order; getLatestContainer picks among them.
     */
    private List<ContainerEntity> containerItems;

    /**
     * No setter in this class assigns these boxed flags, so the is… accessors unbox them and throw
     * NullPointerException until they are filled from outside.
     */
    private Boolean isAnyItemStarted;
    private Boolean isAnyItemOpen;
    private Boolean isAnyItemInProgress;

    /**
     * Set through setCurrentStatusTab; only the inProgress value changes how isOrderEditable
     * decides.
     */
    @Exclude
    StatusReference currentStatusTab;

    /**
     * Runtime class name captured at construction and returned by getClassName.
     */
    private final String className = getClass().getName();

    public PickingOrderHeader() {
    }

    public String getClassName(){
        return className;
    }

    public String getBarcode() { return barcode; }

    public String getSscc() {
        return sscc;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isScannedOnHomeScreen() { return scannedOnHomeScreen; }

    public void setScannedOnHomeScreen(boolean scannedOnHomeScreen) { this.scannedOnHomeScreen = scannedOnHomeScreen; }

    public boolean isAnyItemStarted() {
        return isAnyItemStarted;
    }

    public boolean isAnyItemOpen() {
        return isAnyItemOpen;
    }

    public boolean isAnyItemInProgress() {
        return isAnyItemInProgress;
    }

    public void setCurrentStatusTab(StatusReference currentStatusTab) {
        this.currentStatusTab = currentStatusTab;
    }

    public StatusReference getCurrentStatusTab() {
        return currentStatusTab;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueDateTime() {
        return dueDateTime;
    }

    public void setDueDateTime(String dueDateTime) {
        this.dueDateTime = dueDateTime;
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

    public String getPicker() {
        return picker;
    }

    public void setPicker(String picker) {
        this.picker = picker;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public Boolean getPriority() {
        return priority;
    }

    public void setPriority(Boolean priority) {
        this.priority = priority;
    }

    public StatusEntity getHeaderStatus() {
        return headerStatus;
    }

    public void setHeaderStatus(StatusEntity headerStatus) {
        this.headerStatus = headerStatus;
    }

    public boolean isSalesPicking() {
        return salesPicking;
    }

    public void setSalesPicking(boolean salesPicking) {
        this.salesPicking = salesPicking;
    }

    public PickingType getPickingType() {
        return pickingType;
    }

    public void setPickingType(PickingType pickingType) {
        this.pickingType = pickingType;
    }

    public List<PickingOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<PickingOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<ContainerEntity> getContainerItems() {
        return containerItems;
    }

    public void setContainerItems(List<ContainerEntity> containerItems) {
        this.containerItems = containerItems;
    }

    /**
     * Scans the list once and keeps the container with the latest lastUsedAt. isAfter is strict,
     * so on a tie the earlier entry wins: with A at 10:00 and B and C both at 11:00, the result is
     * B. A null or empty list gives null, and every container needs a non-null lastUsedAt.
     */
    public ContainerEntity getLatestContainer () {
        ContainerEntity latest = null;

        if (this.containerItems != null) {
            for (ContainerEntity container : containerItems) {
                if (latest == null || container.getLastUsedAt().isAfter(latest.getLastUsedAt())) {
                    latest = container;
                }
            }
        }

        return latest;
    }

    @Override
    public boolean isOrderAssignable() {
        // Adds nothing to OrderHeader's default rule.
        return OrderHeader.super.isOrderAssignable();
    }

    @Override
    public boolean isOrderEditable() {
        // On the in-progress tab, the order is editable only when it has both a team and a picker
        // and the current user belongs to that team. The picker value itself is not compared with
        // the user.
        if (currentStatusTab != null && currentStatusTab.equals(StatusReference.inProgress)){
            if (getTeam() != null && getPicker() != null) {
                // Utils.getUserDetailEntity must return a user here. The team matches if any
                // membership's team description or team id equals the order's team string, e.g. an
                // order team "T1" matches a membership whose id is "T1" even if its description
                // differs.
                List<AndroidTeamOfUser> orderTeam = Utils.getUserDetailEntity().getTeamMemberships();
                if (orderTeam.stream().anyMatch(a -> a.getTeam().getDescription().equals(this.getTeam()))) { return true; };
                if (orderTeam.stream().anyMatch(a -> a.getTeam().getTeamId().equals(this.getTeam()))) { return true; };
            }
            // In progress but with no team, no picker or no matching membership, the order is
            // read-only.
            return false;
        }

        // Any other tab, or no tab set, falls back to OrderHeader's default rule.
        return  OrderHeader.super.isOrderEditable();
    }

    /**
     * Returns a bare intent to the picking item list; the caller adds any extras.
     */
    @Override
    public Intent getItemsViewIntent(Context context){
        return new Intent(context, PickingItemsViewActivity.class);
    }
}

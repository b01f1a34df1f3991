/*
 * Generic holder for the header fields shared by order types, parameterised by the item type so
 * the item list keeps its concrete element class. It only stores and returns values, and nothing
 * here computes the any-item flags or checks them against the items.
 */
package be.rennetra.combowarehouse.model;

import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.StatusEntity;

import java.util.List;

public class OrderHeaderFields<I extends OrderItem> {

    private String headerid;
    private String orderNr;
    private String picker;

    private String team;
    /**
     * Boxed, so null means no priority value was given.
     */
    private Boolean priority;
    private StatusEntity headerStatus;
    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * a caller's later changes to the list show up here.
     */
    private List<I> orderItems;
    /**
     * These primitive flags default to false until set, unlike the nullable boxed flags of the
     * header classes.
     */
    private boolean anyItemAssigned;
    private boolean anyItemOpen;
    private boolean anyItemReady;

    public String getHeaderid() {
        return headerid;
    }

    public void setHeaderid(String headerid) {
        this.headerid = headerid;
    }

    public String getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(String orderNr) {
        this.orderNr = orderNr;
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

    public List<I> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<I> orderItems) {
        this.orderItems = orderItems;
    }

    public boolean isAnyItemAssigned() {
        return anyItemAssigned;
    }

    public void setAnyItemAssigned(boolean anyItemAssigned) {
        this.anyItemAssigned = anyItemAssigned;
    }

    public boolean isAnyItemOpen() {
        return anyItemOpen;
    }

    public void setAnyItemOpen(boolean anyItemOpen) {
        this.anyItemOpen = anyItemOpen;
    }

    public boolean isAnyItemReady() {
        return anyItemReady;
    }

    public void setAnyItemReady(boolean anyItemReady) {
        this.anyItemReady = anyItemReady;
    }
}

/*
 * Immutable serializable summary of a warehouse task: its number, type, id, priority and order
 * status, plus four boolean flags about the items of its order. Every value is set once by the
 * constructor.
 */
package be.rennetra.combowarehouse.entities;

import java.io.Serializable;

public class WarehouseTaskEntity implements Serializable {

    private final String number;
    /**
     * Boxed, so it can be null; getPriority returns it unchanged and callers must check before
     * unboxing.
     */
    private final Boolean priority;
    private final String type;
    private final String id;
    private final boolean priorAnyItemPickedInOrder;
    private final boolean anyItemWithAssignedStatus;
    private final boolean shippingItemWithRFSTStatus;
    private final boolean shippingItemWithOPENStatus;
    private final String orderStatus;

    /**
     * The constructor takes the OPEN flag before the RFST flag, the reverse of the field order.
     * Fields are assigned by name, so callers must follow the parameter order.
     */
    public WarehouseTaskEntity(String number, Boolean priority, String type, String id, boolean priorAnyItemPickedInOrder, boolean anyItemWithAssignedStatus, boolean shippingItemWithOPENStatus, boolean shippingItemWithRFSTStatus, String orderStatus) {
        this.number = number;
        this.priority = priority;
        this.type = type;
        this.id = id;
        this.priorAnyItemPickedInOrder = priorAnyItemPickedInOrder;
        this.anyItemWithAssignedStatus = anyItemWithAssignedStatus;
        this.shippingItemWithRFSTStatus = shippingItemWithRFSTStatus;
        this.shippingItemWithOPENStatus = shippingItemWithOPENStatus;
        this.orderStatus = orderStatus;
    }

    public String getNumber() {
        return number;
    }

    public Boolean getPriority() {
        return priority;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public boolean isPriorAnyItemPickedInOrder() {
        return priorAnyItemPickedInOrder;
    }

    public boolean isAnyItemWithAssignedStatus() {
        return anyItemWithAssignedStatus;
    }

    public boolean isShippingItemWithRFSTStatus() {
        return shippingItemWithRFSTStatus;
    }

    public boolean isShippingItemWithOPENStatus() {
        return shippingItemWithOPENStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }
}

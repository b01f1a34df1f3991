/*
 * Ties each order kind to a two-digit prefix. Because toString returns that prefix, "" +
 * PickingOrder yields "10", while name() and valueOf still use the constant name, such as
 * PickingOrder.
 */
package be.rennetra.combowarehouse.enums;

public enum ORDER_PREFIX {
    SalesOrder("00"),
    PickingOrder("10"),
    ShippingOrder("20"),
    ProductionOrder("30"),
    ProductionBatch("35"),
    PurchaseOrder("40"),
    DeliveryOrder("50"),
    QualityCheck("60"),
    TransferOrder("70"),
    CustomerInvoice("80"),
    SupplierInvoice("90"),
    ;

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    ORDER_PREFIX(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return prefix;
    }
}

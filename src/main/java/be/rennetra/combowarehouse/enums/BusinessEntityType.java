/*
 * Twenty business entity kinds as plain constants with no fields; declaration order fixes each
 * ordinal.
 */
package be.rennetra.combowarehouse.enums;

public enum BusinessEntityType {
    Commission,
    Customer,
    CustomerInvoice,
    DailyExpirationCheck,
    Delivery,
    IncomingPayment,
    OutgoingPaymentQueue,
    Partner,
    Picking,
    Product,
    ProductionOrder,
    PurchaseOrder,
    QualityCheck,
    Relocation,
    SalesOrder,
    Shipping,
    Supplier,
    SupplierInvoice,
    InventoryRun,
    RemittanceAdvice
}

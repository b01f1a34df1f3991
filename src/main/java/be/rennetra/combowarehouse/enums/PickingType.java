/*
 * Five picking kinds as plain constants without fields.
 */
package be.rennetra.combowarehouse.enums;

public enum PickingType {
    MaterialToMachine,
    FinishedProductToStock,
    SalesOrderPicking,
    DeliveredProductToStock,
    Relocation
}

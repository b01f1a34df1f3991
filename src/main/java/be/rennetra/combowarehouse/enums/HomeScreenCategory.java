/*
 * Pairs each home-screen category with a string resource id and a drawable resource id, read
 * through getText and getDrawable. Both are R ids, not resolved text or images, so callers must
 * look them up through a Context. InventoryScan, LocationWorkflow and DailyExpirationCheck share
 * the same inventory_scan_icon drawable.
 */
package be.rennetra.combowarehouse.enums;

import be.rennetra.combowarehouse.R;

public enum HomeScreenCategory {
    Picking(R.string.taskPicking, R.drawable.picking_icon),
    Shipping(R.string.taskShipping, R.drawable.shipping_icon),
    Delivery(R.string.taskDelivery, R.drawable.delivery_icon),
    Production(R.string.taskProduction, R.drawable.production_process),
    Relocation(R.string.taskRelocation, R.drawable.relocation_icon),
    ProductionBatch(R.string.productionBatch, R.drawable.production_batch),
    Help(R.string.taskHelp, R.drawable.help_icon),
    ManagePallets(R.string.managePallets, R.drawable.pallet_icon),
    InventoryScan(R.string.inventoryScan, R.drawable.inventory_scan_icon),
    LocationWorkflow(R.string.location_workflow, R.drawable.inventory_scan_icon),
    DailyExpirationCheck(R.string.dailyExpirationCheck, R.drawable.inventory_scan_icon);

    private int textId;
    private int drawableId;

    private HomeScreenCategory(int textId, int drawableId) {
        this.textId = textId;
        this.drawableId = drawableId;
    }

    public int getText() {
        return this.textId;
    }

    public int getDrawable() {
        return this.drawableId;
    }
}

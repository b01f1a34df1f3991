package be.rennetra.combowarehouse.inventory;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;


import backend.InventoryEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.StockLocationScan;
import be.rennetra.combowarehouse.activities.inventory.StockProductScan;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;

/**
 * The inventory screens' common moves: open the run from the home tile, press a dialog button,
 * submit a count.
 */
abstract class InventoryAppRun extends AppRun {

    protected InventoryEndpoints inventory() {
        return server.area(InventoryEndpoints.class);
    }

    protected StockLocationScan openInventory(MainHomePage home) {
        tapTile(home, HomeScreenCategory.InventoryScan);
        return next(StockLocationScan.class);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the AppCompat dialog shown last. */
    protected void press(int which) {
        Dialog dialog = latestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Done, then OK in the confirmation; the run goes on at a fresh location scan. */
    protected StockLocationScan submit(StockProductScan products) {
        products.findViewById(R.id.productScanDone).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        return next(StockLocationScan.class);
    }
}

/*
 * Drives the inventory count through its refusal paths and then reads the backend's inventory
 * state. A bin outside the run only shows a toast, and the location screen stays open. A bin
 * already counted asks for confirmation, then for a user slot, and then opens product scanning,
 * where an unknown barcode gives a dialog. After submit, the slot owners and counted lines are
 * read from the inventory endpoints, so the screen steps must finish before those reads.
 */
package be.rennetra.combowarehouse.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

import backend.InventoryEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.StockLocationScan;
import be.rennetra.combowarehouse.activities.inventory.StockProductScan;
import be.rennetra.combowarehouse.activities.inventory.StockScanUserSelection;

public class InventoryErrorsTest extends InventoryAppRun {

    /**
     * A bin outside the run is refused; a bin counted by two others is taken over (slot 2); an
     * unknown product barcode is refused there, and the known one is counted into the taken slot.
     */
    @Test
    public void refusesOtherBinsAndUnknownProductsAndTakesOverASlot() {
        StockLocationScan locations = openInventory(signIn("jan"));
        scan(locations, "LOC-Z0909");
        // Refusal is only a toast, and no activity starts, so the same location screen takes the
        // next scan.
        assertEquals(locations.getString(R.string.noInventoryAtLoc), latestToast());

        scan(locations, "LOC-C0301");
        assertTrue(dialogText(latestDialog()).contains(locations.getString(R.string.inventoryReScanWarn)));
        // Accepting the re-scan warning is what opens the user selection screen; if it were
        // dismissed, next() would find no new activity.
        press(DialogInterface.BUTTON_POSITIVE);
        StockScanUserSelection users = next(StockScanUserSelection.class);
        assertShows(users, "Marie Dubois");
        assertShows(users, "Pieter Jansen");
        // The second slot button takes over slot scan2, which the backend then gives to the
        // signed-in user, while scan1 keeps its earlier owner.
        users.findViewById(R.id.scanUser2).performClick();
        users.findViewById(R.id.stockUserOKButton).performClick();
        StockProductScan products = next(StockProductScan.class);

        scan(products, "5400999999999");
        assertTrue(dialogText(latestDialog()).contains(products.getString(R.string.prodNotAvailable, "5400999999999")));
        latestDialog().dismiss();
        // Two scans of the same known barcode make one counted line with quantity 2, not two lines
        // of 1.
        scan(products, "5400100000017");
        scan(products, "5400100000017");
        locations = submit(products);

        InventoryEndpoints inventory = inventory();
        assertEquals("jan", inventory.slotOwner(InventoryEndpoints.STEP_1, "C-03-01", "scan2"));
        assertEquals("marie", inventory.slotOwner(InventoryEndpoints.STEP_1, "C-03-01", "scan1"));
        assertEquals(1, inventory.counted(InventoryEndpoints.STEP_1, "C-03-01", "scan2").size());
        assertEquals(2, inventory.counted(InventoryEndpoints.STEP_1, "C-03-01", "scan2").get(0).getQuantity().intValue());
        assertEquals(InventoryEndpoints.STEP_1, locations.getIntent().getStringExtra("inventoryRunStep"));
    }
}

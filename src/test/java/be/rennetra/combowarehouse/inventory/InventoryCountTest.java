/*
 * Tests the two-step inventory count. On StockLocationScan a location barcode opens
 * StockProductScan, where items are added by scans, by a typed item barcode or by the manual-entry
 * dialog, and Done followed by OK submits the bin. After step one the inventory area of the test
 * server reports STEP_2, with the bins whose counts differ queued for recount, and submitting that
 * recount closes the run. The manual-entry dialog is driven through its product lookups, lot
 * dialog and packing-unit dropdown.
 */
package be.rennetra.combowarehouse.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import backend.InventoryEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.StockLocationScan;
import be.rennetra.combowarehouse.activities.inventory.StockProductScan;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.entities.InventoryRunStructure;

public class InventoryCountTest extends InventoryAppRun {

    /**
     * First count of two bins (one by scans, one by manual entry of a product without barcode
     * with its lots); the bin whose two counts differ is then recounted in the second step, with a
     * typed item barcode counted like a scanned one.
     */
    @Test
    public void countsTwoBinsThenRecountsTheBinWhoseCountsDiffer() {
        MainHomePage home = signIn("jan");
        StockLocationScan locations = openInventory(home);
        scan(locations, "LOC-A0101");
        StockProductScan products = next(StockProductScan.class);
        scan(products, "5400100000017");
        scan(products, "5400100000017");
        // Each scan of the same barcode adds one to the shown count, so two scans give "2".
        assertEquals("2", ((TextView) products.findViewById(R.id.stockUpdateCont)).getText().toString());
        locations = submit(products);

        scan(locations, "LOC-A0102");
        products = next(StockProductScan.class);
        // The floating button opens manual entry. The no-barcode lookup lists products by number,
        // and picking P200 opens its lot dialog, which the test waits for because it loads after
        // the pick.
        products.findViewById(R.id.fab).performClick();
        AlertDialog entryDialog = (AlertDialog) latestDialog();
        View entry = entryDialog.getWindow().getDecorView();
        entry.findViewById(R.id.noBarcodeProductLookup).performClick();
        idle();
        findText(latestDialog().getWindow().getDecorView(), "P200").performClick();
        idleUntil("the lot dialog", () -> dialogText(latestDialog()).contains("L-200-1"));
        press(DialogInterface.BUTTON_POSITIVE);
        AutoCompleteTextView unit = entry.findViewById(R.id.packingUnitSpinner);
        // AutoCompleteTextView offers no public way to click a dropdown entry, so its private
        // ListPopupWindow is read by reflection to choose the first packing unit.
        unit.showDropDown();
        idle();
        ((ListPopupWindow) ReflectionHelpers.getField(unit, "mPopup")).performItemClick(0);
        entryDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        locations = submit(products);

        InventoryEndpoints inventory = inventory();
        // The manual row of A-01-02 under step one's scan2 holds P200 with quantity 5, and lot
        // L-200-1 in both its key and its lot list. compareTo ignores scale, so a BigDecimal such
        // as 5.00 still equals 5.
        List<InventoryRunStructure> manual = inventory.counted(InventoryEndpoints.STEP_1, "A-01-02", "scan2");
        assertEquals("P200", manual.get(0).getKey().getProductNumber());
        assertEquals(0, new BigDecimal(5).compareTo(manual.get(0).getQuantity()));
        assertEquals("L-200-1", manual.get(0).getKey().getLots().get(0).getLotNr());
        assertEquals("L-200-1", manual.get(0).getLots().get(0).getLotNr());
        // After the first count the run is in STEP_2, with A-01-01 as the only bin to recount.
        assertEquals(InventoryEndpoints.STEP_2, inventory.runStep());
        assertEquals(Collections.singleton("A-01-01"), inventory.recount());

        // Reopening from the tile shows the recount title, and LOC-A0102 is refused with a dialog
        // because it is not queued.
        locations = openInventory(home);
        assertEquals(locations.getString(R.string.recount), locations.getSupportActionBar().getTitle().toString());
        scan(locations, "LOC-A0102");
        assertTrue(dialogText(latestDialog()).contains(locations.getString(R.string.inventoryRecountNotEnabledForLocation)));
        scan(locations, "LOC-A0101");
        products = next(StockProductScan.class);
        // A typed item barcode counts like one scan, so together with the two scans that follow,
        // the recount comes to 3.
        products.findViewById(R.id.manualItemBarcodeEntry).performClick();
        ((TextView) latestDialog().findViewById(R.id.inputEditText)).setText("5400100000017");
        press(DialogInterface.BUTTON_POSITIVE);
        idle();
        for (int i = 0; i < 2; i++) {
            scan(products, "5400100000017");
        }
        submit(products);
        assertEquals(0, new BigDecimal(3).compareTo(
                inventory.counted(InventoryEndpoints.STEP_2, "A-01-01", "scan1").get(0).getQuantity()));
        // Submitting the only queued recount closes the run and empties the queue. A-01-02 gets no
        // step-two row, so counted returns null, not an empty list.
        assertEquals(InventoryEndpoints.CLOSED, inventory.runStep());
        assertTrue(inventory.recount().isEmpty());
        assertNull(inventory.counted(InventoryEndpoints.STEP_2, "A-01-02", "scan1"));
    }

    /**
     * A bin counted empty is reopened with Update; in manual entry a product is then found by its
     * barcode, and one picked by product number is counted.
     */
    @Test
    public void countsManualEntryInABinReopenedAfterAnEmptyCount() {
        StockLocationScan locations = openInventory(signIn("jan"));
        scan(locations, "LOC-A0101");
        StockProductScan products = next(StockProductScan.class);
        // Counting the bin empty and confirming returns to the location scan. Scanning it again
        // offers Update as the neutral button, which reopens the product scan.
        products.findViewById(R.id.productsEmpty).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        locations = next(StockLocationScan.class);
        scan(locations, "LOC-A0101");
        press(DialogInterface.BUTTON_NEUTRAL);
        products = next(StockProductScan.class);

        AlertDialog entryDialog = lookUpInManualEntry(products, "5400100000017");
        View entry = entryDialog.getWindow().getDecorView();
        // The barcode lookup fills in the description Milk 1L. What gets counted, though, is P100,
        // picked by number with the first unit and quantity 4.
        assertEquals("Milk 1L", ((TextView) entry.findViewById(R.id.manualProductDescription)).getText().toString());
        entry.findViewById(R.id.noBarcodeProductLookup).performClick();
        idle();
        findText(latestDialog().getWindow().getDecorView(), "P100").performClick();
        idle();
        AutoCompleteTextView unit = entry.findViewById(R.id.packingUnitSpinner);
        unit.showDropDown();
        idle();
        ((ListPopupWindow) ReflectionHelpers.getField(unit, "mPopup")).performItemClick(0);
        ((TextView) entry.findViewById(R.id.quantityEditText)).setText("4");
        entryDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        submit(products);
        assertTrue(inventory().counted(InventoryEndpoints.STEP_1, "A-01-01", "scan2").stream()
                .anyMatch(row -> "P100".equals(row.getKey().getProductNumber()) && row.getQuantity().intValue() == 4));
    }

    /** A lone decimal point typed as the manual quantity is refused, and the entry stays open. */
    @Test
    public void refusesALoneDecimalPointAsManualQuantity() {
        StockLocationScan locations = openInventory(signIn("jan"));
        scan(locations, "LOC-A0101");
        StockProductScan products = next(StockProductScan.class);
        AlertDialog entryDialog = lookUpInManualEntry(products, "5400100000017");
        View entry = entryDialog.getWindow().getDecorView();
        ((TextView) entry.findViewById(R.id.quantityEditText)).setText(".");
        // The lone "." is refused with the enterQuantity toast, and the dialog stays open.
        entryDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(products.getString(R.string.enterQuantity), latestToast());
        assertTrue(entryDialog.isShowing());
    }

    /** Opens manual entry on the product scan and looks the barcode up there. */
    private AlertDialog lookUpInManualEntry(StockProductScan products, String barcode) {
        // Types the barcode into the dialog and searches; idling lets the lookup fill the dialog
        // before it is returned for further input.
        products.findViewById(R.id.fab).performClick();
        AlertDialog entryDialog = (AlertDialog) latestDialog();
        View entry = entryDialog.getWindow().getDecorView();
        ((TextView) entry.findViewById(R.id.manualProductBarcode)).setText(barcode);
        entry.findViewById(R.id.searchBarocde).performClick();
        idle();
        return entryDialog;
    }
}

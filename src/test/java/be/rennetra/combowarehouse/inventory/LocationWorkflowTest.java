/*
 * Exercises bin location registration, reached from a home tile that shows while the user has a
 * pending workflow. Scanned barcodes are listed on screen, a barcode already used by a bin
 * location is refused with a dialog, and confirm sends the new ones to the backend. Each test
 * waits on backend state with idleUntil, because the confirm answer arrives asynchronously.
 */
package be.rennetra.combowarehouse.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.honeywell.aidc.BarcodeReadEvent;

import org.junit.Test;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.location.BinlocationCreationScan;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;

public class LocationWorkflowTest extends InventoryAppRun {

    /** Marie's pending workflow shows its tile; a new barcode is registered, a known one refused. */
    @Test
    public void registersANewBinLocationBarcode() {
        tapTile(signIn("marie"), HomeScreenCategory.LocationWorkflow);
        BinlocationCreationScan scan = next(BinlocationCreationScan.class);
        scan(scan, "LOC-N0001");
        assertShows(scan, "LOC-N0001");
        scan(scan, "LOC-A0101");
        assertTrue(dialogText(latestDialog()).contains("LOC-A0101 is already the barcode of a bin location"));
        latestDialog().dismiss();
        scan.findViewById(R.id.confirmBtn).performClick();
        // Polls until the backend knows the new location; asserting right after the click could
        // run before the request completes.
        idleUntil("the new bin location", () -> inventory().location("LOC-N0001") != null);

        assertNotNull(inventory().location("LOC-N0001"));
        // Confirming also clears the user's pending workflow on the server.
        assertNull(server.state().user("marie").locationWorkflow);
        idleUntil("the success toast", () -> scan.getString(R.string.location_barcodes_added_successfully).equals(latestToast()));
        assertEquals(scan.getString(R.string.location_barcodes_added_successfully), latestToast());
    }

    /** A second scan before the first answer has come back sends no empty barcode on confirm. */
    @Test
    public void quickSecondScanStoresNoEmptyBarcode() {
        tapTile(signIn("marie"), HomeScreenCategory.LocationWorkflow);
        BinlocationCreationScan scan = next(BinlocationCreationScan.class);
        // Calls the scanner callback directly, twice with no idle() in between, so the second scan
        // arrives before the answer to the first has been handled.
        scan.onBarcodeEvent(new BarcodeReadEvent("LOC-N0001"));
        scan.onBarcodeEvent(new BarcodeReadEvent("LOC-N0002"));
        idle();
        scan.findViewById(R.id.confirmBtn).performClick();
        idleUntil("the closed workflow", () -> server.state().user("marie").locationWorkflow == null);
        // Every stored bin location is checked, not only the new ones, so a null barcode from the
        // racing scans fails the test wherever it lands.
        assertTrue(inventory().binLocations().stream().allMatch(location -> location.getBarcode() != null));
    }
}

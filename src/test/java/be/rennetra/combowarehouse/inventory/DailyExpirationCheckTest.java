/*
 * Tests the daily expiration check: a location scan opens the bin's lots, each row can be
 * postponed a day or marked expired, and Done returns to the location scan. Assertions then read
 * the inventory area of the test server. They check the bin's checked flag, each check row's
 * inspection user and expired flag, and the lots' expiration times.
 */
package be.rennetra.combowarehouse.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;

import java.time.LocalDateTime;

import backend.InventoryEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.DailyExpirationLocationScan;
import be.rennetra.combowarehouse.activities.inventory.ProductExpirationUpdate;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;

public class DailyExpirationCheckTest extends InventoryAppRun {

    /**
     * Scans a location barcode and expects the expiration screen for that bin.
     */
    private ProductExpirationUpdate openBin(DailyExpirationLocationScan locations, String barcode) {
        scan(locations, barcode);
        return next(ProductExpirationUpdate.class);
    }

    /** One lot postponed a day, one marked expired; the bin is done and its lots changed. */
    @Test
    public void postponesOneLotAndMarksOneExpired() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.DailyExpirationCheck);
        ProductExpirationUpdate update = openBin(next(DailyExpirationLocationScan.class), "LOC-B0201");
        LinearLayout rows = update.findViewById(R.id.productExpirationSummaryList);
        // B-02-01 shows two rows, one per lot, in the order the assertions below rely on.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.addDayBtn).performClick();
        rows.getChildAt(1).findViewById(R.id.expiredBtn).performClick();
        update.findViewById(R.id.expirationUpdateDone).performClick();
        next(DailyExpirationLocationScan.class);

        InventoryEndpoints inventory = inventory();
        assertTrue(inventory.binChecked("B-02-01"));
        // Add-day leaves L-300-1 expiring on 21 December 2026 at 08:00 and records jan on EXP-1
        // without marking it expired. EXP-2 is marked expired, while L-300-2 still expires after 1
        // January 2026.
        assertEquals(LocalDateTime.of(2026, 12, 21, 8, 0), inventory.lotAt("PR-300", "B-02-01", "L-300-1").getExpirationTime());
        assertFalse(inventory.checkRow("EXP-1").isInspectionExpired());
        assertEquals("jan", inventory.checkRow("EXP-1").getInspectionUser());
        assertTrue(inventory.checkRow("EXP-2").isInspectionExpired());
        assertTrue(inventory.lotAt("PR-300", "B-02-01", "L-300-2").getExpirationTime().isAfter(LocalDateTime.of(2026, 1, 1, 0, 0)));
    }

    /** With nothing changed: the bin is still done, its lot untouched, and it is not offered again. */
    @Test
    public void confirmsABinWithNothingChanged() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.DailyExpirationCheck);
        ProductExpirationUpdate update = openBin(next(DailyExpirationLocationScan.class), "LOC-B0202");
        update.findViewById(R.id.expirationUpdateDone).performClick();
        DailyExpirationLocationScan locations = next(DailyExpirationLocationScan.class);

        InventoryEndpoints inventory = inventory();
        assertTrue(inventory.binChecked("B-02-02"));
        // With nothing changed, the bin is still checked, but EXP-3 gets no inspection user and
        // L-300-3 keeps 1 February 2027 08:00. Scanning the bin again only shows the
        // noDailyExpirationCheckAtLoc toast.
        assertNull(inventory.checkRow("EXP-3").getInspectionUser());
        assertEquals(LocalDateTime.of(2027, 2, 1, 8, 0), inventory.lotAt("PR-300", "B-02-02", "L-300-3").getExpirationTime());
        scan(locations, "LOC-B0202");
        assertEquals(locations.getString(R.string.noDailyExpirationCheckAtLoc), latestToast());
    }
}

/*
 * Put-away tests that start from a home-page barcode scan rather than the Picking tile. The first
 * test goes from the order barcode to the items view, the item's bin, six product scans, the
 * summary and the confirm, then reads the result from the backend's picking endpoints. The second
 * scans a barcode that belongs to no order and waits for the server lookup before checking the
 * refusal toast.
 */
package be.rennetra.combowarehouse.picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;

import backend.PickingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.picking.PickingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingSummaryActivity;
import be.rennetra.combowarehouse.model.PickingOrderItem;

public class PutAwayTest extends AppRun {

    /** Scanning my order's barcode on the home page opens its picked item; drop it at its bin. */
    @Test
    public void putsAwayAPickedArticle() {
        MainHomePage home = signIn("jan");
        // An order barcode scanned on the home page leads straight to the items view, skipping the
        // orders list and tabs that PickingRun.openOrder walks through.
        scan(home, "1000000001002");
        PickingItemsViewActivity items = next(PickingItemsViewActivity.class);
        idle();
        findText(items.findViewById(R.id.itemsRecyclerView), "Oak Panel ").performClick();
        PickingItemsLocationScanActivity location = next(PickingItemsLocationScanActivity.class);
        scan(location, "LOC-D0101");
        PickingItemsScanActivity scanScreen = next(PickingItemsScanActivity.class);
        idle();
        for (int i = 0; i < 6; i++) {
            scan(scanScreen, "5400000003005");
        }
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        assertShows(summary, "PI-DONE");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        idle();
        PickingOrderItem dropped = server.area(PickingEndpoints.class).item("I-1002-3");
        assertEquals("PI-DONE", dropped.getItemStatus().getId());
        // compareTo rather than equals, because BigDecimal.equals also compares scale: new
        // BigDecimal(6) does not equal 6.000, but compareTo returns 0 for them.
        assertEquals(0, dropped.getConfirmedTo().compareTo(new BigDecimal(6)));
        // Nothing of the order is left in progress: the orders list opens, without it in that tab.
        PickingOrdersViewActivity orders = next(PickingOrdersViewActivity.class);
        assertShows(orders, "In progress 1/1");
        assertTrue(server.area(PickingEndpoints.class).header("H-1002").isAnyItemStarted());
    }

    /** A picking barcode of no order is looked up and refused. */
    @Test
    public void refusesABarcodeOfNoOrder() {
        MainHomePage home = signIn("jan");
        scan(home, "1000000009999");
        // The toast is checked only after the request log shows the getOrderByBarcode call for
        // this barcode, so the assertion can't run before the lookup has been answered.
        idleUntil("the lookup", () -> server.requestLog().stream().anyMatch(l -> l.contains("1000000009999/getOrderByBarcode")));
        idle();
        // The expected text comes from the app's own string resource, so a changed wording doesn't
        // break the test.
        assertEquals(home.getString(R.string.noPickingOrderWithScannedBarcode), latestToast());
    }
}

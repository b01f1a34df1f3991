/*
 * Walks items of one picking order through the location scan, item scan, summary and confirm
 * screens, then checks the saved items in the picking backend. The cases are a plain pick, a short
 * pick split to a second bin, blocking with a reason, and splitting onto a new container. They
 * also cover lot entry that must match the picked quantity, a lot quantity that is not a number,
 * and the stock check run when an order opens. Scans and clicks start asynchronous calls, so most
 * steps idle before reading the next screen, a dialog or a toast. Saved items are read by id, or
 * by their position in the order's item list.
 */
package be.rennetra.combowarehouse.picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import backend.PickingEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.picking.PickingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingSummaryActivity;
import be.rennetra.combowarehouse.model.PickingOrderItem;

public class PickArticleTest extends PickingRun {

    /** A wrong bin is refused; location scan, item scans (box of 5 twice), summary, confirm: the item is picked. */
    @Test
    public void picksAnArticle() {
        PickingItemsViewActivity items = openOrder(0, "PO-1002");
        tapItem(items, "Hex Bolt M8 ");
        PickingItemsLocationScanActivity location = next(PickingItemsLocationScanActivity.class);
        scan(location, "LOC-NOWHERE");
        // A bin that is not the item's location gives a toast and starts no activity, so the same
        // screen takes the next scan.
        assertEquals(location.getString(R.string.validLocation), latestToast());
        assertEquals(null, shadowOf(location).peekNextStartedActivity());
        scan(location, "LOC-A0102");
        PickingItemsScanActivity scanScreen = next(PickingItemsScanActivity.class);
        idle();
        // Two scans of this barcode make the 10 that the confirmed quantity is later compared
        // with.
        scan(scanScreen, "5400000001018");
        scan(scanScreen, "5400000001018");
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        assertShows(summary, "PI-INPROG");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        PickingItemsViewActivity after = next(PickingItemsViewActivity.class);
        idle();

        PickingOrderItem picked = server.area(PickingEndpoints.class).item("I-1002-1");
        assertEquals("PI-INPROG", picked.getItemStatus().getId());
        // compareTo is used because BigDecimal.equals also compares scale, so 10.000 would not
        // equal TEN.
        assertEquals(0, picked.getConfirmedFrom().compareTo(BigDecimal.TEN));
        assertTrue(server.area(PickingEndpoints.class).header("H-1002").isAnyItemInProgress());
        assertShows(after, "Wood Glue 1 L");
        // findText gives null when no row holds the text, so a picked item has left the list.
        assertEquals(null, findText(after.findViewById(R.id.itemsRecyclerView), "Hex Bolt M8 "));
    }

    /** A short pick of 7 of 10 splits the rest (3) off; it is picked at another bin: each item keeps its own pick, both picked. */
    @Test
    public void splitsAShortPick() {
        PickingItemsScanActivity scanScreen = scanScreenAt("Hex Bolt M8 ", "LOC-A0102");
        idle();
        // One box of 5 and two single units make 7 of the 10 ordered, so done leads to a location
        // scan for the rest instead of the summary.
        scan(scanScreen, "5400000001018");
        scan(scanScreen, "5400000001001");
        scan(scanScreen, "5400000001001");
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        PickingItemsLocationScanActivity rest = next(PickingItemsLocationScanActivity.class);
        // The rest is 10 - 7 = 3, shown with three decimals.
        assertShows(rest, "3.000");
        scan(rest, "LOC-A0201");
        PickingItemsScanActivity restScan = next(PickingItemsScanActivity.class);
        idle();
        // Three single units complete the rest at the second bin.
        for (int i = 0; i < 3; i++) {
            scan(restScan, "5400000001001");
        }
        restScan.findViewById(R.id.scanItemsDoneButton).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        // The summary joins both bins with a comma and shows the confirmed total, 7 + 3 = 10.
        assertShows(summary, "A-01-02,A-02-01");
        assertEquals("10.000", ((TextView) summary.findViewById(R.id.confirmedQuantity)).getText().toString());
        summary.findViewById(R.id.confirmOrderButton).performClick();
        PickingItemsViewActivity after = next(PickingItemsViewActivity.class);
        idle();

        List<PickingOrderItem> saved = server.area(PickingEndpoints.class).items("H-1002");
        // The order held three items. The rest is saved as a fourth, at index 3 with item number
        // 4, while index 0 keeps the original cut to 7.
        assertEquals(4, saved.size());
        assertEquals(0, saved.get(0).getQuantity().compareTo(new BigDecimal(7)));
        assertEquals(0, saved.get(0).getConfirmedFrom().compareTo(new BigDecimal(7)));
        assertEquals("PI-INPROG", saved.get(0).getItemStatus().getId());
        PickingOrderItem split = saved.get(3);
        assertEquals("4", split.getItemNr());
        assertEquals(0, split.getQuantity().compareTo(new BigDecimal(3)));
        assertEquals(0, split.getConfirmedFrom().compareTo(new BigDecimal(3)));
        assertEquals("A-02-01", split.getLocationFrom().getBinlocation());
        assertEquals("PI-INPROG", split.getItemStatus().getId());
        assertShows(after, "Wood Glue 1 L");
        assertEquals(null, findText(after.findViewById(R.id.itemsRecyclerView), "Hex Bolt M8 "));
    }

    /** On the location scan, create task / block item with a reason: the summary sends the blocked status. */
    @Test
    public void blocksAnItem() {
        PickingItemsViewActivity items = openOrder(0, "PO-1002");
        tapItem(items, "Wood Glue 1 L ");
        PickingItemsLocationScanActivity location = next(PickingItemsLocationScanActivity.class);
        // The create task menu item opens a choice dialog, and choosing block item opens an input
        // for the reason.
        shadowOf(location).clickMenuItem(R.id.createTaskBtn);
        idle();
        findText(latestDialog().getWindow().getDecorView(), location.getString(R.string.blockItem)).performClick();
        idle();
        AlertDialog reason = (AlertDialog) latestDialog();
        ((TextView) reason.findViewById(R.id.inputEditText)).setText("Bottles leaking");
        // Confirming the reason goes straight to the summary, with no item scanning.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        assertShows(summary, "Bottles leaking");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        PickingItemsViewActivity after = next(PickingItemsViewActivity.class);
        idle();

        PickingOrderItem blocked = server.area(PickingEndpoints.class).item("I-1002-2");
        assertEquals("PI-BLOCKED", blocked.getItemStatus().getId());
        // The server stores the typed reason behind a Pick Mismatch prefix.
        assertEquals("Pick Mismatch: Bottles leaking", blocked.getReasonForMismatch());
        assertEquals(null, findText(after.findViewById(R.id.itemsRecyclerView), "Wood Glue 1 L "));
    }

    /** Container full after 5 of 10: a new Euro pallet is created and the rest is picked onto it: both items picked, 10 of 10. */
    @Test
    public void splitsTheRestOntoANewContainer() {
        PickingItemsScanActivity scanScreen = scanScreenAt("Hex Bolt M8 ", "LOC-A0102");
        idle();
        scan(scanScreen, "5400000001018");
        // Container full after one box, 5 of 10, opens a dialog listing container types.
        scanScreen.findViewById(R.id.containerFullButton).performClick();
        idle();
        assertTrue(dialogText(latestDialog()).contains("Box"));
        // Choosing a type creates a container whose generated barcode then shows on the scan
        // screen.
        findText(latestDialog().getWindow().getDecorView(), "Euro pallet").performClick();
        idle();
        assertShows(scanScreen, "CN000001");
        // The second box goes onto the new container, making 5 + 5 = 10.
        scan(scanScreen, "5400000001018");
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        assertShows(summary, "PAL002,CN000001");
        assertEquals("10.000", ((TextView) summary.findViewById(R.id.confirmedQuantity)).getText().toString());
        summary.findViewById(R.id.confirmOrderButton).performClick();
        PickingItemsViewActivity after = next(PickingItemsViewActivity.class);
        idle();

        assertEquals("EUR", server.area(PickingEndpoints.class).containerJson("CN000001")
                .getAsJsonObject("containerType").get("id").getAsString());
        List<PickingOrderItem> saved = server.area(PickingEndpoints.class).items("H-1002");
        // The first half stays on the original container, and the rest is saved as a fourth item
        // on the new one, 5 each.
        assertEquals("PAL002", saved.get(0).getContainer().getContainerBarCode());
        assertEquals(0, saved.get(0).getQuantity().compareTo(new BigDecimal(5)));
        assertEquals(0, saved.get(0).getConfirmedFrom().compareTo(new BigDecimal(5)));
        assertEquals("PI-INPROG", saved.get(0).getItemStatus().getId());
        assertEquals("CN000001", saved.get(3).getContainer().getContainerBarCode());
        assertEquals(0, saved.get(3).getQuantity().compareTo(new BigDecimal(5)));
        assertEquals(0, saved.get(3).getConfirmedFrom().compareTo(new BigDecimal(5)));
        assertEquals("PI-INPROG", saved.get(3).getItemStatus().getId());
        assertShows(after, "Wood Glue 1 L");
        assertEquals(null, findText(after.findViewById(R.id.itemsRecyclerView), "Hex Bolt M8 "));
    }

    /** A lot-tracked article: the lots must add up to the picked quantity before the pick goes on. */
    @Test
    public void picksALotTrackedArticle() {
        PickingItemsScanActivity scanScreen = scanScreenAt("Wood Glue 1 L ", "LOC-A0201");
        idle();
        // Four scans give 4 units of this lot-tracked article, and done then asks for lots before
        // the summary.
        for (int i = 0; i < 4; i++) {
            scan(scanScreen, "5400000002008");
        }
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        idle();
        AlertDialog lotsDialog = (AlertDialog) latestDialog();
        LinearLayout rows = lotsDialog.findViewById(R.id.lotsLayout);
        ((TextView) rows.getChildAt(0).findViewById(R.id.lotNrSpinner)).setText("L-2301");
        ((TextView) rows.getChildAt(0).findViewById(R.id.qtyEt)).setText("3");
        // One lot of 3 against 4 picked gives a mismatch dialog, and the lots dialog stays open
        // for another row.
        lotsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogText(latestDialog()).contains(scanScreen.getString(R.string.picking_lot_qty_mismatch)));
        latestDialog().dismiss();
        // The added row becomes the second child of the same layout, reached through the rows
        // reference taken above.
        lotsDialog.findViewById(R.id.addLotBtn).performClick();
        ((TextView) rows.getChildAt(1).findViewById(R.id.lotNrSpinner)).setText("L-2302");
        ((TextView) rows.getChildAt(1).findViewById(R.id.qtyEt)).setText("1");
        // 3 + 1 = 4 matches the picked quantity, so the summary opens.
        lotsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        summary.findViewById(R.id.confirmOrderButton).performClick();
        next(PickingItemsViewActivity.class);

        PickingOrderItem picked = server.area(PickingEndpoints.class).item("I-1002-2");
        assertEquals("PI-INPROG", picked.getItemStatus().getId());
        assertEquals(2, picked.getLots().size());
        assertEquals("L-2301", picked.getLots().get(0).getLotNr());
        assertEquals(0, picked.getLots().get(0).getQuantity().compareTo(new BigDecimal(3)));
        // Only the lot number and quantity were typed, so this checks that the saved second lot
        // still carries an expiration time.
        assertEquals("2027-06-01T00:00", picked.getLots().get(1).getExpirationTime().toString());
    }

    /** A lot quantity of only a decimal point marks the row as missing instead of crashing; nothing is sent. */
    @Test
    public void marksALotQuantityOfOnlyADecimalPoint() {
        PickingItemsScanActivity scanScreen = scanScreenAt("Wood Glue 1 L ", "LOC-A0201");
        idle();
        scan(scanScreen, "5400000002008");
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        idle();
        AlertDialog lotsDialog = (AlertDialog) latestDialog();
        LinearLayout rows = lotsDialog.findViewById(R.id.lotsLayout);
        ((TextView) rows.getChildAt(0).findViewById(R.id.lotNrSpinner)).setText("L-2301");
        ((TextView) rows.getChildAt(0).findViewById(R.id.qtyEt)).setText(".");
        // A quantity of only a decimal point is no number, so the row counts as missing a required
        // field.
        lotsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogText(latestDialog()).contains(scanScreen.getString(R.string.picking_lots_required_fields)));
        // An unchanged started status shows that no pick reached the server.
        assertEquals("PI-STARTED", server.area(PickingEndpoints.class).item("I-1002-2").getItemStatus().getId());
    }

    /** Block check: opening an order whose article lacks stock blocks that item and goes back to the orders. */
    @Test
    public void blocksAnOrderWithoutStock() {
        // Lowers the article's stock at its bin to 2, below what the order item needs, so the
        // check run when the order opens fails.
        server.area(PickingEndpoints.class).setStock("P-200", "A-02-01", new BigDecimal(2));
        openOrder(0, "PO-1002");
        AlertDialog blocked = (AlertDialog) latestDialog();
        assertTrue(dialogText(blocked).contains(blocked.getContext().getString(R.string.pickingOrderBlockedLive)));
        // Accepting the blocked dialog returns to the orders list.
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(PickingOrdersViewActivity.class);
        assertEquals("PI-BLOCKED", server.area(PickingEndpoints.class).item("I-1002-2").getItemStatus().getId());
        // Only the item without stock is blocked; the other item keeps its started status.
        assertEquals("PI-STARTED", server.area(PickingEndpoints.class).item("I-1002-1").getItemStatus().getId());
    }
}

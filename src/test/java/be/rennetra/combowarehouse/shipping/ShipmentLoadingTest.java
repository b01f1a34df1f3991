package be.rennetra.combowarehouse.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.math.BigDecimal;

import backend.ShippingEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.ShipmentSummaryActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsScanActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsViewActivity;
import be.rennetra.combowarehouse.model.ShippingItem;

/** Loading an article: load it in full, edit the loaded quantity on the summary; less without a reason. */
public class ShipmentLoadingTest extends ShippingRun {

    /** Article SH-3-1 (10 chairs) opened, its location scanned, the given packing units scanned. */
    private ShippingItemsScanActivity scanArticle(String... codes) {
        ShippingItemsViewActivity items = openShipment();
        tapItem(items, "5410000000017");
        ShippingItemsLocationScanActivity location = next(ShippingItemsLocationScanActivity.class);
        scan(location, "LOC-S0101");
        ShippingItemsScanActivity scanScreen = next(ShippingItemsScanActivity.class);
        for (String code : codes) {
            scan(scanScreen, code);
        }
        return scanScreen;
    }

    /** The summary after all 10 were scanned (box of 4 twice, 2 pieces). */
    private ShipmentSummaryActivity scanAllToSummary() {
        ShippingItemsScanActivity scanScreen = scanArticle("5410000000024", "5410000000024", "5410000000017", "5410000000017");
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        ShipmentSummaryActivity summary = next(ShipmentSummaryActivity.class);
        idle();
        return summary;
    }

    /** All 10 scanned, lot entered, loaded. */
    @Test
    public void loadsAnArticle() {
        ShipmentSummaryActivity summary = scanAllToSummary();
        summary.findViewById(R.id.confirmOrderButton).performClick();
        Dialog lots = enterLot("LOT-C1", "10");
        press(lots, DialogInterface.BUTTON_POSITIVE);
        next(ShippingItemsViewActivity.class);

        ShippingItem loaded = server.area(ShippingEndpoints.class).itemState("SH-3", "SH-3-1");
        assertTrue(loaded.getItemStatus().getState().isCompleted());
        assertEquals(0, loaded.getQuantityLoaded().compareTo(BigDecimal.TEN));
        assertEquals("LOT-C1", loaded.getLots().get(0).getLotNr());
    }

    /** Edit on the summary: 7 of 10 loaded with the first reason; the item stays loading with that quantity. */
    @Test
    public void editsTheLoadedQuantity() {
        ShipmentSummaryActivity summary = scanAllToSummary();
        press(editLoadedQuantity(summary, "7"), DialogInterface.BUTTON_POSITIVE);
        Dialog lots = enterLot("LOT-C2", "7");
        press(lots, DialogInterface.BUTTON_POSITIVE);
        ShippingItemsViewActivity items = next(ShippingItemsViewActivity.class);
        idle();

        ShippingItem edited = server.area(ShippingEndpoints.class).itemState("SH-3", "SH-3-1");
        assertEquals(0, edited.getQuantityLoaded().compareTo(new BigDecimal(7)));
        assertEquals(summary.getString(R.string.incomplete), edited.getReasonForMismatch());
        assertTrue(edited.getItemStatus().getState().isInProgress());
        assertEquals("LOT-C2", edited.getLots().get(0).getLotNr());
        assertShows(items, "5410000000017");
    }

    /** Edit on the summary to 7, its lots cancelled, then back to all 10: the item is loaded with the completed status. */
    @Test
    public void editsTheLoadedQuantityBackToFull() {
        ShipmentSummaryActivity summary = scanAllToSummary();
        press(editLoadedQuantity(summary, "7"), DialogInterface.BUTTON_POSITIVE);
        press(enterLot("LOT-C2", "7"), DialogInterface.BUTTON_NEGATIVE);
        press(editLoadedQuantity(summary, "10"), DialogInterface.BUTTON_POSITIVE);
        press(enterLot("LOT-C1", "10"), DialogInterface.BUTTON_POSITIVE);
        next(ShippingItemsViewActivity.class);

        ShippingItem loaded = server.area(ShippingEndpoints.class).itemState("SH-3", "SH-3-1");
        assertTrue(loaded.getItemStatus().getState().isCompleted());
        assertEquals(0, loaded.getQuantityLoaded().compareTo(BigDecimal.TEN));
    }

    /** Edit on the summary, the loaded quantity begun with a lone decimal point: counts as 0, the reason row shows. */
    @Test
    public void editsTheLoadedQuantityFromADecimalPoint() {
        ShipmentSummaryActivity summary = scanAllToSummary();
        Dialog edit = editLoadedQuantity(summary, ".");

        String missing = ((TextView) edit.findViewById(R.id.missingQuantity)).getText().toString();
        assertEquals(0, new BigDecimal(missing).compareTo(BigDecimal.TEN));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.reason_layout).getVisibility());
    }

    /** 8 of 10 scanned, Done, the reason left empty: no summary, nothing sent. */
    @Test
    public void refusesLessThanOrderedWithoutReason() {
        ShippingItemsScanActivity scanScreen = scanArticle("5410000000024", "5410000000024");
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        idle();
        Dialog reason = latestDialog();
        assertTrue(dialogText(reason).contains(scanScreen.getString(R.string.reasonForMismatch)));
        press(reason, DialogInterface.BUTTON_POSITIVE);
        idle();

        assertNull(shadowOf(scanScreen).getNextStartedActivity());
        assertTrue(server.requestLog().stream().noneMatch(line -> line.contains("updateShippingItem")));
        assertEquals(0, server.area(ShippingEndpoints.class).itemState("SH-3", "SH-3-1").getQuantityLoaded().signum());
    }

    /** Edit on the summary: the loaded quantity typed in the edit dialog, which is returned. */
    private Dialog editLoadedQuantity(ShipmentSummaryActivity summary, String quantity) {
        summary.findViewById(R.id.editOrderButton).performClick();
        idle();
        Dialog edit = latestDialog();
        ((TextView) edit.findViewById(R.id.deliveredQuantityEt)).setText(quantity);
        return edit;
    }

    /** Fills the first row of the lot dialog once it is shown. */
    private Dialog enterLot(String lotNr, String quantity) {
        idleUntil("the lot dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.lotsLayout) != null);
        Dialog dialog = latestDialog();
        LinearLayout row = (LinearLayout) ((LinearLayout) dialog.findViewById(R.id.lotsLayout)).getChildAt(0);
        ((TextView) row.findViewById(R.id.lotNrSpinner)).setText(lotNr);
        ((TextView) row.findViewById(R.id.qtyEt)).setText(quantity);
        return dialog;
    }
}

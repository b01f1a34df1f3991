/*
 * End-to-end Robolectric tests of receiving goods. Each test signs in and reaches the delivery
 * orders list, either by the home tile or by a home-page scan. It then assigns an order, passes
 * the truck-photo screen, marks lines on the items screen and confirms on the summary. Each test
 * checks both the screens and the records held in the DeliveryEndpoints area of the inherited test
 * server. The private helpers find list rows by their shown text, press AlertDialog buttons and
 * drain the main looper, so each click's follow-up screen or dialog exists before the next step
 * looks for it.
 */
package be.rennetra.combowarehouse.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;

import backend.DeliveryEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.delivery.DeliveryImageUploadActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliveryItemsViewActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliveryOrdersViewActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliverySummaryActivity;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;

/** Deliveries (goods received) from the home page of a signed-in user. */
public class DeliveryTest extends AppRun {

    /**
     * The delivery area of the inherited test server; tests read order headers, lines, photos per
     * SSCC and printed labels from it.
     */
    private DeliveryEndpoints deliveries() {
        return server.area(DeliveryEndpoints.class);
    }

    /** Sign-in, the permissions granted at the prompt, the Delivery tile: the orders list. */
    private DeliveryOrdersViewActivity openList() {
        signIn("jan");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The last started screen is cast to the home page shown after sign-in; the cast fails if
        // any other screen was started in between.
        tapTile((MainHomePage) screens.get(screens.size() - 1).get(), HomeScreenCategory.Delivery);
        DeliveryOrdersViewActivity list = next(DeliveryOrdersViewActivity.class);
        // Drains queued work so the list's rows are in place before callers look for order
        // numbers.
        idle();
        return list;
    }

    /** Assigns the order of that number to me from the list: the truck-photo screen opens. */
    private DeliveryImageUploadActivity assign(DeliveryOrdersViewActivity list, String orderNr) {
        // The assign button is looked up inside that order's own row, so the click hits this order
        // and not the first row that has such a button.
        row(list, orderNr).findViewById(R.id.assignOrderBtn).performClick();
        return next(DeliveryImageUploadActivity.class);
    }

    /** The row of a list (the RecyclerView's child) showing that text. */
    private static View row(Activity screen, String text) {
        // Searches the whole window and keeps the first match in depth-first order, so the text
        // must be distinctive enough to land in the intended row; the failure message lists
        // everything on the screen.
        View view = findShown(screen.getWindow().getDecorView(), text);
        assertNotNull("a row shows " + text + ": " + screenText(screen), view);
        // Climbs from the matching TextView to the ancestor that is a direct child of the
        // RecyclerView, the whole row, so callers can reach the row's buttons; the text must
        // therefore lie inside a RecyclerView.
        while (!(view.getParent() instanceof RecyclerView)) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        return view;
    }

    /** The view showing that text, ignoring case and surrounding blanks (rows capitalise words). */
    private static View findShown(View root, String text) {
        // Pre-order search: a matching view is returned before its children or later siblings are
        // visited, and "Sugar 1 kg" matches a view showing " Sugar 1 Kg ".
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text)) {
            return root;
        }
        // Only ViewGroups are descended into; any other view that does not match ends its branch
        // with null.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findShown(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The dialog must be an androidx AlertDialog or the cast fails, and which is a
     * DialogInterface.BUTTON_ constant; idling afterwards lets the button's listener, and whatever
     * it opens, run before the next lookup.
     */
    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idleStatic();
    }

    /**
     * Runs the tasks queued on Robolectric's main looper without needing a test instance, so the
     * static helpers can use it.
     */
    private static void idleStatic() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Takes a truck photo, accepts the SSCC auto-assignment and waits for the printer choice. */
    private Dialog photoWithNewSscc(DeliveryImageUploadActivity photos) throws IOException {
        // With a photo taken, uploadOrScan proceeds to upload, which first asks whether to
        // auto-assign an SSCC.
        takePhoto(photos);
        photos.findViewById(R.id.uploadOrScan).performClick();
        idle();
        // The dialog text doubles as the failure message, so a wrong prompt shows what was
        // actually asked.
        assertTrue(dialogText(latestDialog()), dialogText(latestDialog()).contains(photos.getString(R.string.autoAssignSSCC)));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The printer list shows up only after the confirmation, so the helper polls until
        // PRN-DOCK-1 appears; callers then either pick it to print or press Negative to go on
        // without a label.
        idleUntil("the printer list", () -> findText(latestDialog().getWindow().getDecorView(), "PRN-DOCK-1") != null);
        return latestDialog();
    }

    /**
     * Writes straight into the dialog's field; the id must resolve to a TextView inside the
     * dialog.
     */
    private static void setText(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The list by the tile, an order found by a scan and by typing, the toolbar Refresh. */
    @Test
    public void listsFindsByScanAndTypingAndRefreshes() {
        DeliveryOrdersViewActivity list = openList();
        // Only DEL-1001 and DEL-1002 are listed at first; DEL-1003 is reached only through its
        // barcode.
        assertShows(list, "DEL-1001");
        assertShows(list, "DEL-1002");
        assertFalse(screenText(list).contains("DEL-1003"));

        // A scan starts a new list screen limited to the orders matching that barcode, here
        // DEL-1003.
        scan(list, "5000000010032");
        DeliveryOrdersViewActivity found = next(DeliveryOrdersViewActivity.class);
        idle();
        assertShows(found, "DEL-1003");

        // The floating button opens the typed-barcode dialog. Its search runs the same lookup as a
        // scan, which the server's request log records as a GET to getOrdersByBarcode.
        found.findViewById(R.id.fab).performClick();
        idle();
        Dialog typing = latestDialog();
        setText(typing, R.id.manualOrderBarcode, "5000000010025");
        typing.findViewById(R.id.searchBarocde).performClick();
        DeliveryOrdersViewActivity typed = next(DeliveryOrdersViewActivity.class);
        idle();
        assertShows(typed, "DEL-1002");
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("GET /api/delivery/5000000010025/getOrdersByBarcode")));

        // Refresh starts the list again without a filter, so DEL-1003 drops out.
        shadowOf(typed).clickMenuItem(R.id.refreshOrders);
        DeliveryOrdersViewActivity refreshed = next(DeliveryOrdersViewActivity.class);
        idle();
        assertShows(refreshed, "DEL-1001");
        assertFalse(screenText(refreshed).contains("DEL-1003"));
        // Listing and searching never assign: the D-1001 record still has a JSON null assignee.
        assertTrue(deliveries().delivery("D-1001").get("assignee").isJsonNull());
    }

    /**
     * Assign, truck photo with an auto-assigned SSCC (no label printed), one line OK, one
     * damaged with a lot, one not yet delivered; damaged-goods photo, summary, confirm.
     */
    @Test
    public void receivesADeliveryWithDamageAndLots() throws IOException {
        // Assigning makes the signed-in user the assignee and moves the header to STARTED before
        // any photo is taken.
        DeliveryImageUploadActivity truck = assign(openList(), "DEL-1001");
        JsonObject header = deliveries().delivery("D-1001");
        assertEquals("jan", header.get("assignee").getAsString());
        assertEquals("STARTED", header.getAsJsonObject("headerStatus").get("id").getAsString());

        // Negative on the printer choice skips the label, but the SSCC has already been written to
        // the order. A second press of uploadOrScan then moves on to the items, with one photo
        // stored under that SSCC and no label printed.
        press(photoWithNewSscc(truck), DialogInterface.BUTTON_NEGATIVE);
        String sscc = deliveries().delivery("D-1001").get("sscc").getAsString();
        truck.findViewById(R.id.uploadOrScan).performClick();
        DeliveryItemsViewActivity items = next(DeliveryItemsViewActivity.class);
        idle();
        assertEquals(1, deliveries().photos(sscc).size());
        assertTrue(deliveries().printedLabels().isEmpty());

        row(items, "Sugar 1 kg").findViewById(R.id.okButton).performClick();
        View milk = row(items, "Milk 1 l");
        // Not OK opens the quantities dialog, where 10 delivered and 2 damaged are entered.
        milk.findViewById(R.id.nokButton).performClick();
        idle();
        Dialog quantities = latestDialog();
        setText(quantities, R.id.deliveredQuantityEt, "10");
        setText(quantities, R.id.damagedQuantityEt, "2");
        press(quantities, DialogInterface.BUTTON_POSITIVE);
        // The row is looked up again instead of reusing milk, because the list can rebind or
        // replace row views after the change.
        milk = row(items, "Milk 1 l");
        // One lot, LOT-A7 of 10, matches the 10 delivered, so moving on is allowed; compare the
        // mismatch refused in the last test.
        milk.findViewById(R.id.lotBtn).performClick();
        idle();
        Dialog lots = latestDialog();
        setText(lots, R.id.lotNrEt, "LOT-A7");
        setText(lots, R.id.qtyEt, "10");
        press(lots, DialogInterface.BUTTON_POSITIVE);
        // Next leads to a second photo screen, for the damaged goods, titled with
        // delivered_items_image.
        items.findViewById(R.id.nextActivityBtn).performClick();

        DeliveryImageUploadActivity damage = next(DeliveryImageUploadActivity.class);
        idle();
        assertEquals(damage.getString(R.string.delivered_items_image), damage.getSupportActionBar().getTitle().toString());
        takePhoto(damage);
        damage.findViewById(R.id.uploadOrScan).performClick();
        DeliverySummaryActivity summary = next(DeliverySummaryActivity.class);
        idle();
        // Both photos, truck and damage, are stored under the same SSCC.
        assertEquals(2, deliveries().photos(sscc).size());
        assertShows(summary, "INCOMPLETE");
        assertShows(summary, "RECEIVED");

        // Confirming with one line still open returns to an items screen that lists only the
        // unhandled Flour line.
        summary.findViewById(R.id.confirmOrderButton).performClick();
        DeliveryItemsViewActivity rest = next(DeliveryItemsViewActivity.class);
        idle();
        assertShows(rest, "Flour 5 Kg");
        assertFalse(screenText(rest).contains("Sugar 1 Kg"));
        // Index 0 holds the damaged line: INCOMPLETE, 10 delivered, 2 damaged, the
        // damaged_on_truck text as reason, and its lot carries an expiration time although none
        // was typed.
        JsonObject damaged = deliveries().line("D-1001", 0);
        assertEquals("INCOMPLETE", damaged.getAsJsonObject("itemStatus").get("id").getAsString());
        assertEquals(10, damaged.get("deliveredQuantity").getAsInt());
        assertEquals(2, damaged.get("damagedQuantity").getAsInt());
        assertEquals(items.getString(R.string.damaged_on_truck), damaged.get("reasonForMismatch").getAsString());
        JsonObject lot = damaged.getAsJsonArray("lots").get(0).getAsJsonObject();
        assertEquals("LOT-A7", lot.get("lotNr").getAsString());
        assertEquals(10, lot.get("quantity").getAsInt());
        assertNotNull(lot.get("expirationTime").getAsString());
        // The line marked OK got its full 20. The untouched line at index 2 stays STARTED, and the
        // header flags that an item is still started.
        JsonObject ok = deliveries().line("D-1001", 1);
        assertEquals("RECEIVED", ok.getAsJsonObject("itemStatus").get("id").getAsString());
        assertEquals(20, ok.get("deliveredQuantity").getAsInt());
        assertEquals("STARTED", deliveries().line("D-1001", 2).getAsJsonObject("itemStatus").get("id").getAsString());
        assertTrue(deliveries().delivery("D-1001").get("isAnyItemStarted").getAsBoolean());
    }

    /** A delivery scanned on the home page, its SSCC label printed, every line received, completed. */
    @Test
    public void printsTheSsccLabelAndCompletesTheDelivery() throws IOException {
        // Here the list is reached by a scan on the home page, which opens it filtered to
        // DEL-1002; only the camera permission is granted.
        MainHomePage home = signIn("jan");
        grant(Manifest.permission.CAMERA);
        scan(home, "5000000010025");
        DeliveryOrdersViewActivity list = next(DeliveryOrdersViewActivity.class);
        idle();
        DeliveryImageUploadActivity truck = assign(list, "DEL-1002");

        Dialog printers = photoWithNewSscc(truck);
        // Picking the printer prints the label, which the server records as order id, SSCC and
        // printer name joined by spaces. The items screen then opens with a dialog naming the
        // printer.
        findText(printers.getWindow().getDecorView(), "PRN-DOCK-1").performClick();
        DeliveryItemsViewActivity items = next(DeliveryItemsViewActivity.class);
        idle();
        String sscc = deliveries().delivery("D-1002").get("sscc").getAsString();
        assertEquals("D-1002 " + sscc + " PRN-DOCK-1", deliveries().printedLabels().get(0));
        assertEquals(1, deliveries().photos(sscc).size());
        assertTrue(dialogText(latestDialog()).contains(items.getString(R.string.deliverySSCCPrinted, "PRN-DOCK-1")));

        row(items, "Carton box 40 cm").findViewById(R.id.okButton).performClick();
        row(items, "Tape 50 mm").findViewById(R.id.okButton).performClick();
        items.findViewById(R.id.nextActivityBtn).performClick();
        DeliverySummaryActivity summary = next(DeliverySummaryActivity.class);
        idle();
        summary.findViewById(R.id.confirmOrderButton).performClick();
        DeliveryOrdersViewActivity back = next(DeliveryOrdersViewActivity.class);
        idle();
        assertFalse(screenText(back).contains("DEL-1002"));
        JsonObject header = deliveries().delivery("D-1002");
        assertEquals("COMPLETED", header.getAsJsonObject("headerStatus").get("id").getAsString());
        assertEquals(100, deliveries().line("D-1002", 0).get("deliveredQuantity").getAsInt());
        assertEquals("RECEIVED", deliveries().line("D-1002", 1).getAsJsonObject("itemStatus").get("id").getAsString());
    }

    /** Delivered typed from a lone decimal point, then more damaged than ordered: delivered goes to zero, not below. */
    @Test
    public void keepsDeliveredAtZeroWhenDamageExceedsOrder() {
        DeliveryImageUploadActivity truck = assign(openList(), "DEL-1001");
        truck.findViewById(R.id.uploadOrScan).performClick();
        DeliveryItemsViewActivity items = next(DeliveryItemsViewActivity.class);
        idle();
        row(items, "Milk 1 l").findViewById(R.id.nokButton).performClick();
        idle();
        Dialog quantities = latestDialog();
        // A lone "." gives no number for delivered, and 14 damaged exceeds the ordered quantity.
        // The row's delivered text must then start with "0 ": it is clamped at zero, not made
        // negative.
        setText(quantities, R.id.deliveredQuantityEt, ".");
        setText(quantities, R.id.damagedQuantityEt, "14");
        press(quantities, DialogInterface.BUTTON_POSITIVE);
        String delivered = ((TextView) row(items, "Milk 1 l").findViewById(R.id.quantityDelivered)).getText().toString();
        assertTrue(delivered, delivered.startsWith("0 "));
    }

    /** Error paths: no photo taken (skip, nothing uploaded), an incomplete lot row, lots that don't add up. */
    @Test
    public void refusesIncompleteLotsAndSkipsWithoutPhoto() {
        DeliveryImageUploadActivity truck = assign(openList(), "DEL-1001");
        // Without a photo the button reads skip and goes straight to the items. The order is left
        // with no sscc property at all, rather than a JSON null one.
        assertEquals(truck.getString(R.string.skip), ((TextView) truck.findViewById(R.id.uploadOrScan)).getText().toString());
        truck.findViewById(R.id.uploadOrScan).performClick();
        DeliveryItemsViewActivity items = next(DeliveryItemsViewActivity.class);
        idle();
        assertTrue(deliveries().delivery("D-1001").get("sscc") == null);

        row(items, "Milk 1 l").findViewById(R.id.okButton).performClick();
        // A lot with a quantity but no lot number is refused. An error dialog names the required
        // fields while the lot dialog stays open, so the test dismisses it itself.
        row(items, "Milk 1 l").findViewById(R.id.lotBtn).performClick();
        idle();
        Dialog lots = latestDialog();
        setText(lots, R.id.qtyEt, "12");
        press(lots, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText(latestDialog()).contains(items.getString(R.string.delivery_lots_required_fields)));
        assertTrue(lots.isShowing());
        lots.dismiss();

        // Next is then refused because the line's lots do not add up to what was delivered. The
        // request log shows that neither an item update nor an SSCC attachment upload was ever
        // sent.
        items.findViewById(R.id.nextActivityBtn).performClick();
        idle();
        assertTrue(dialogText(latestDialog()).contains(items.getString(R.string.delivered_lot_qty_mismatch)));
        assertTrue(server.requestLog().stream().noneMatch(r -> r.contains("updateDeliveryItems") || r.contains("uploadSSCCAttachment")));
    }
}

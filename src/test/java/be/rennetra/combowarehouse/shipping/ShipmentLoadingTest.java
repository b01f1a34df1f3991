package be.rennetra.combowarehouse.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.math.BigDecimal;

import backend.ShippingEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.ShipmentSummaryActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsScanActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsViewActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingOrdersViewActivity;
import be.rennetra.combowarehouse.fragments.ShippingRfstOrdersFragment;
import be.rennetra.combowarehouse.model.ShippingItem;

/** C3: loading an article of a shipment in progress, summary, lots, confirm. */
public class ShipmentLoadingTest extends ShippingRun {

    /** The ready-for-shipment tab, route and planning of S-1003 chosen, the shipment opened. */
    private ShippingItemsViewActivity openShipment() {
        ShippingOrdersViewActivity screen = openShipments();
        View ready = tab(screen, ShippingRfstOrdersFragment.class);
        choose(ready, R.id.transportRouteSpinner, "North route");
        choose(ready, R.id.transportPlanningSpinner, "North Monday truck");
        row(ready, "S-1003").performClick();
        return next(ShippingItemsViewActivity.class);
    }

    private void tapItem(ShippingItemsViewActivity items, String text) {
        idle();
        RecyclerView list = items.findViewById(R.id.itemsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        findText(list, text).performClick();
        idle();
    }

    /** Article SH-3-1 scanned in full (box of 4 twice, 2 pieces), lot entered, loaded. */
    @Test
    public void loadsAnArticle() {
        ShippingItemsViewActivity items = openShipment();
        tapItem(items, "5410000000017");
        ShippingItemsLocationScanActivity location = next(ShippingItemsLocationScanActivity.class);
        scan(location, "LOC-S0101");
        ShippingItemsScanActivity scanScreen = next(ShippingItemsScanActivity.class);
        for (String code : new String[] {"5410000000024", "5410000000024", "5410000000017", "5410000000017"}) {
            scan(scanScreen, code);
        }
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        ShipmentSummaryActivity summary = next(ShipmentSummaryActivity.class);
        idle();
        summary.findViewById(R.id.confirmOrderButton).performClick();
        Dialog lots = enterLot("LOT-C1", "10");
        press(lots, DialogInterface.BUTTON_POSITIVE);
        next(ShippingItemsViewActivity.class);

        ShippingItem loaded = server.area(ShippingEndpoints.class).itemState("SH-3", "SH-3-1");
        assertTrue(loaded.getItemStatus().getState().isCompleted());
        assertEquals(0, loaded.getQuantityLoaded().compareTo(BigDecimal.TEN));
        assertEquals("LOT-C1", loaded.getLots().get(0).getLotNr());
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

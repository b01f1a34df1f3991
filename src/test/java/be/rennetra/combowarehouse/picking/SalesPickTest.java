/*
 * Tests a sales pick from the orders list. PO-1003 is opened from the first tab, and a product
 * scanned on the items list opens the scan screen. Two products are scanned in one visit, and the
 * over-pick dialog is checked both refusing and accepting a damaged quantity. The summary is then
 * confirmed and the backend's item and header statuses are checked.
 */
package be.rennetra.combowarehouse.picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.math.BigDecimal;

import backend.PickingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.picking.PickingItemsScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingSummaryActivity;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.model.PickingOrderItem;

public class SalesPickTest extends AppRun {

    /**
     * A started sales pick: a product scanned on the items list opens the scan screen; both
     * products are scanned in one visit (the first over-picked, which needs a reason), then confirmed together.
     */
    @Test
    public void picksSeveralProductsOfASalesOrder() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Picking);
        PickingOrdersViewActivity orders = next(PickingOrdersViewActivity.class);
        ViewPager pager = orders.findViewById(R.id.orderViewPager);
        idle();
        // No tab is selected, because a ViewPager starts on page 0; idle() runs first so the
        // assigned tab's fragment has a view to search.
        Fragment assigned = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        findText(assigned.getView(), "PO-1003").performClick();
        PickingItemsViewActivity items = next(PickingItemsViewActivity.class);
        idle();
        // A product barcode scanned on the items list opens the scan screen directly, with no
        // location scan in between.
        scan(items, "5400000001001");
        PickingItemsScanActivity scanScreen = next(PickingItemsScanActivity.class);
        idle();
        for (int i = 0; i < 6; i++) {
            scan(scanScreen, "5400000001001");
        }
        ((Spinner) scanScreen.findViewById(R.id.productListSpinner)).setSelection(1);
        idle();
        scan(scanScreen, "5400000003005");
        scan(scanScreen, "5400000003005");
        assertShows(scanScreen, "Oak panel");
        // Over-picked the first product: a reason and the damaged quantity are required.
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        idle();
        AlertDialog overPick = (AlertDialog) latestDialog();
        assertTrue(dialogText(overPick).contains("Confirmed 6.000 of requested 5.000"));
        // Positive with the damaged quantity still empty leaves the dialog open and puts an error
        // on that field, as the next lines check.
        overPick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView damaged = overPick.findViewById(R.id.damagedQuantityEditText);
        assertTrue(overPick.isShowing());
        assertNotNull(damaged.getError());
        damaged.setText("1");
        overPick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(overPick.isShowing());
        // The second Done, with the reason given, goes on to the summary instead of the dialog.
        scanScreen.findViewById(R.id.scanItemsDoneButton).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        assertShows(summary, "Damaged in stock : 1");
        assertShows(summary, "Oak Panel");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        PickingOrdersViewActivity after = next(PickingOrdersViewActivity.class);

        PickingOrderItem bolts = server.area(PickingEndpoints.class).item("I-1003-1");
        assertEquals("PI-DONE", bolts.getItemStatus().getId());
        // The over-picked item keeps all 6 scanned as confirmed, with the 1 typed in the dialog
        // stored as damaged.
        assertEquals(0, bolts.getConfirmedFrom().compareTo(new BigDecimal(6)));
        assertEquals(0, bolts.getDamagedQuantity().compareTo(BigDecimal.ONE));
        assertEquals("PI-DONE", server.area(PickingEndpoints.class).item("I-1003-2").getItemStatus().getId());
        // The header is PH-DONE only after both items, I-1003-1 and I-1003-2, are PI-DONE.
        assertEquals("PH-DONE", server.area(PickingEndpoints.class).header("H-1003").getHeaderStatus().getId());
        // The confirmed order no longer appears on the orders list that opens after the confirm.
        assertFalse(screenText(after).contains("PO-1003"));
    }
}

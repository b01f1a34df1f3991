/*
 * End-to-end production flows, all signed in as "jan". They open orders from the Production tile,
 * a home scan of an order or batch barcode, or a workplace location scan. The tests book step
 * consumption, report produced quantities (below, above and with a decimal comma) and change order
 * status from configurable and ordinary step screens. Each then confirms and reads the saved
 * header or step from production(). openProducedQuantity is the shared start for the three
 * produced-quantity tests.
 */
package be.rennetra.combowarehouse.production;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.math.BigDecimal;

import backend.ProductionEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.activities.production.ConfigurableProductOrderProcess;
import be.rennetra.combowarehouse.activities.production.ConfigurableProductOrderStep;
import be.rennetra.combowarehouse.activities.production.ProductionHeaderLocationScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionHeaderProductScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionItemsViewActivity;
import be.rennetra.combowarehouse.activities.production.ProductionOrderProcess;
import be.rennetra.combowarehouse.activities.production.ProductionOrdersView;
import be.rennetra.combowarehouse.activities.production.ProductionSummaryActivity;
import be.rennetra.combowarehouse.activities.productionbatch.OrdersInProductionBatchViewActivity;
import be.rennetra.combowarehouse.activities.productionbatch.ProductionBatchTasksView;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;

/** Production jobs from the start: sign-in, home page, production screens, the replacement's state. */
public class ProductionJobsTest extends ProductionRun {

    /** The list's tabs; an order whose material isn't picked sends the user to its picking order. */
    @Test
    public void listsOrdersAndSendsToMaterialPicking() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Production);
        ProductionOrdersView list = next(ProductionOrdersView.class);
        assertShows(list, "PO-1001");
        // tap scrolls the list until "PO-1002" is on screen; that order's material isn't picked
        // yet.
        tap(list, "PO-1002");
        // Accepting the dialog leads to the picking orders view instead of the order's steps.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        PickingOrdersViewActivity picking = next(PickingOrdersViewActivity.class);
        idle();
        assertShows(picking, "MP-7001");
        // The whole request-log line is matched, including method, path and the 200 result, so the
        // picking order MP-7001 was fetched by its barcode.
        assertTrue(server.requestLog().contains("GET /api/pickingOrder/MP-7001/getOrderByBarcode -> 200"));
    }

    /** Opened by a home scan; finish one step, leave the other, summary, confirm; the returned steps still open their status screen. */
    @Test
    public void booksStepConsumption() {
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        View plank = row(steps, "Cut to 120 cm");
        // OK finishes the step, after which its row shows the Edit button instead.
        plank.findViewById(R.id.okButton).performClick();
        assertTrue("edit shown after finish", plank.findViewById(R.id.editBtn).isShown());
        // Only the first step is finished, so the summary shows one FINISHED and one INPROGRESS
        // step.
        steps.findViewById(R.id.nextActivityBtn).performClick();
        ProductionSummaryActivity summary = next(ProductionSummaryActivity.class);
        idle();
        assertShows(summary, "FINISHED");
        assertShows(summary, "INPROGRESS");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        // With PO-1001-2 still in progress, confirming returns to a new items view, and the checks
        // below use that new view.
        ProductionItemsViewActivity again = next(ProductionItemsViewActivity.class);
        assertEquals("FINISHED", production().step("PO-1001-1").getItemStatus().getId());
        // A step finished with OK books its full quantity as consumed: 8.
        assertEquals(0, new BigDecimal(8).compareTo(production().step("PO-1001-1").getConsumedQuantity()));
        assertEquals("INPROGRESS", production().step("PO-1001-2").getItemStatus().getId());
        idle();
        assertShows(again, "INPROGRESS");
        // The row is looked up on the new items view rather than the old one, and the status
        // screen it opens shows the order number PO-1001.
        assertShows(tapStep(row(again, "Wood Screw ")), "PO-1001");
    }

    /** Home scan of PO-1003 and its workplace location: the produced quantity screen. */
    private ProductionHeaderProductScanActivity openProducedQuantity() {
        MainHomePage home = signIn("jan");
        scan(home, "3000000001003");
        ProductionHeaderLocationScanActivity workplace = next(ProductionHeaderLocationScanActivity.class);
        scan(workplace, "LOC-WP01");
        return next(ProductionHeaderProductScanActivity.class);
    }

    /** Workplace location scan, produced quantity typed, summary, confirm. */
    @Test
    public void reportsProducedQuantity() {
        ProductionHeaderProductScanActivity produced = openProducedQuantity();
        ((EditText) produced.findViewById(R.id.quantityScanned)).setText("6");
        // The quantity is typed, not scanned, before Done is clicked.
        produced.findViewById(R.id.scanItemsDoneButton).performClick();
        ProductionSummaryActivity summary = next(ProductionSummaryActivity.class);
        idle();
        // 6 produced against the requested 10 leaves the order INPROGRESS.
        assertShows(summary, "INPROGRESS");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        ProductionItemsViewActivity steps = next(ProductionItemsViewActivity.class);
        ProductionOrderHeader order = production().order("PO-1003");
        assertEquals("INPROGRESS", order.getHeaderStatus().getId());
        assertEquals(0, new BigDecimal(6).compareTo(order.getProducedQuantity()));
        assertEquals("WP-01", order.getWorkplaceLocation().getBinlocation());
        idle();
        // After the confirm, the items view lists PO-1003's steps, such as Wood Glue.
        assertShows(steps, "Wood Glue");
    }

    /** More produced than requested (12 of 10): the order finishes with 12. */
    @Test
    public void reportsProducedQuantityAboveRequested() {
        ProductionHeaderProductScanActivity produced = openProducedQuantity();
        ((EditText) produced.findViewById(R.id.quantityScanned)).setText("12");
        produced.findViewById(R.id.scanItemsDoneButton).performClick();
        ProductionSummaryActivity summary = next(ProductionSummaryActivity.class);
        idle();
        // 12 produced against 10 requested finishes the order, with no request for a note.
        assertShows(summary, "FINISHED");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        next(ProductionItemsViewActivity.class);
        ProductionOrderHeader order = production().order("PO-1003");
        assertEquals("FINISHED", order.getHeaderStatus().getId());
        assertEquals(0, new BigDecimal(12).compareTo(order.getProducedQuantity()));
    }

    /** The produced quantity typed as ",5", a lone "," first, is taken as 0.5. */
    @Test
    public void reportsProducedQuantityTypedWithDecimalComma() {
        ProductionHeaderProductScanActivity produced = openProducedQuantity();
        EditText quantity = produced.findViewById(R.id.quantityScanned);
        quantity.setText(",");
        // The text goes "," then ",5", so the field's handling sees a lone comma before the value.
        quantity.setText(",5");
        produced.findViewById(R.id.scanItemsDoneButton).performClick();
        ProductionSummaryActivity summary = next(ProductionSummaryActivity.class);
        idle();
        summary.findViewById(R.id.confirmOrderButton).performClick();
        next(ProductionItemsViewActivity.class);
        // The string constructor gives exactly 0.5, and compareTo ignores scale, so any stored
        // scale of 0.5 passes.
        assertEquals(0, new BigDecimal("0.5").compareTo(production().order("PO-1003").getProducedQuantity()));
    }

    /** A configurable order shows its characteristics; its status is changed by a scanned status barcode. */
    @Test
    public void changesStatusOfConfigurableOrder() {
        MainHomePage home = signIn("jan");
        scan(home, "3000000001004");
        ConfigurableProductOrderStep characteristics = next(ConfigurableProductOrderStep.class);
        idle();
        // The characteristics screen shows the order's configured values, among them "white".
        assertShows(characteristics, "white");
        characteristics.findViewById(R.id.proceedToUpdate).performClick();
        ConfigurableProductOrderProcess process = next(ConfigurableProductOrderProcess.class);
        idle();
        // The status is chosen by scanning its barcode text, not through a spinner.
        scan(process, "FINISHED");
        ((EditText) process.findViewById(R.id.producedQuantity)).setText("5");
        process.findViewById(R.id.updateStep).performClick();
        // A successful update on the configurable screen goes back to the home page, not to the
        // items view.
        next(MainHomePage.class);
        ProductionOrderHeader order = production().order("PO-1004");
        assertEquals("FINISHED", order.getHeaderStatus().getId());
        assertEquals(0, new BigDecimal(5).compareTo(order.getProducedQuantity()));
    }

    /** A tapped step (finished first) opens its status screen; the order's status chosen, produced quantity. */
    @Test
    public void changesStatusFromStep() {
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        View plank = row(steps, "Cut to 120 cm");
        // The step is finished with OK first, so its consumption is booked before the status
        // screen opens.
        plank.findViewById(R.id.okButton).performClick();
        update(tapStep(plank), "INPROGRESS", "1");
        next(MainHomePage.class);
        ProductionOrderHeader order = production().order("PO-1001");
        assertEquals("INPROGRESS", order.getHeaderStatus().getId());
        assertEquals(0, BigDecimal.ONE.compareTo(order.getProducedQuantity()));
        // The step's 8 consumed is kept alongside the order's new status and produced quantity of
        // 1.
        assertEquals(0, new BigDecimal(8).compareTo(production().step("PO-1001-1").getConsumedQuantity()));
    }

    /** A batch found by a home scan, opened, and its production order processed (all consumed). */
    @Test
    public void processesOrderOfBatch() {
        MainHomePage home = signIn("jan");
        // Barcode 3500000002001 lists batches, and BA-2001 is tapped among them.
        scan(home, "3500000002001");
        ProductionBatchTasksView batches = next(ProductionBatchTasksView.class);
        tap(batches, "BA-2001");
        OrdersInProductionBatchViewActivity batch = next(OrdersInProductionBatchViewActivity.class);
        idle();
        assertShows(batch, "MP-7002");
        ((ViewPager) batch.findViewById(R.id.orderViewPager)).setCurrentItem(1);
        idle();
        // PO-1005 is on the second tab (index 1); the first tab lists the batch's material picking
        // order MP-7002.
        tap(batch, "PO-1005");
        next(ProductionItemsViewActivity.class);
        idle();
        // Answering the all-consumed question with the toggle on and the positive button goes
        // straight to the summary, not through the step rows.
        Dialog allConsumed = latestDialog();
        ((ToggleButton) allConsumed.findViewById(R.id.isDeliveryComplete)).setChecked(true);
        press(allConsumed, DialogInterface.BUTTON_POSITIVE);
        ProductionSummaryActivity summary = next(ProductionSummaryActivity.class);
        idle();
        summary.findViewById(R.id.confirmOrderButton).performClick();
        ProductionItemsViewActivity again = next(ProductionItemsViewActivity.class);
        assertEquals("FINISHED", production().step("PO-1005-1").getItemStatus().getId());
        assertEquals("FINISHED", production().step("PO-1005-2").getItemStatus().getId());
        // Every step of PO-1005 is FINISHED, and the second step books 24 consumed.
        assertEquals(0, new BigDecimal(24).compareTo(production().step("PO-1005-2").getConsumedQuantity()));
        idle();
        assertShows(again, "FINISHED");
    }
}

/*
 * Production error and edge paths, built on ProductionRun's openSteps, row, press, tapStep and
 * update. The block tests reject a step through the Block or Edit dialog with damage and a reason,
 * then go through the summary with confirmSteps. They read back each step's status, reason and
 * consumed quantity from production(). The other tests feed a wrong workplace location, a
 * disallowed status barcode, a quantity that differs from the one requested and a lone decimal
 * point. They check that the user is told so and that the request log holds no matching update
 * call.
 */
package be.rennetra.combowarehouse.production;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.math.BigDecimal;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.production.ConfigurableProductOrderProcess;
import be.rennetra.combowarehouse.activities.production.ConfigurableProductOrderStep;
import be.rennetra.combowarehouse.activities.production.ProductionHeaderLocationScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionItemsViewActivity;
import be.rennetra.combowarehouse.activities.production.ProductionOrderProcess;
import be.rennetra.combowarehouse.activities.production.ProductionOrdersView;
import be.rennetra.combowarehouse.activities.production.ProductionSummaryActivity;

/** The error paths the production screens check. */
public class ProductionErrorsTest extends ProductionRun {

    /** Block (damaged quantity and reason) and Edit with damage both block the step. */
    @Test
    public void blocksSteps() {
        // Barcode 3000000001001 opens PO-1001, whose steps the assertions below read as PO-1001-1
        // and PO-1001-2.
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        // The all-consumed question that openSteps leaves open is declined first, so the step rows
        // can be used one by one.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The nok button of a step row opens the Block dialog that damage(...) fills in.
        row(steps, "Cut to 120 cm").findViewById(R.id.nokButton).performClick();
        damage(latestDialog(), "2", "split plank");
        // The row view is used for OK and then Edit without any scrolling in between, so it still
        // shows the same step for both clicks.
        View screws = row(steps, "P-01-02");
        screws.findViewById(R.id.okButton).performClick();
        // Edit after OK opens the same damage dialog, so a finished step can still be blocked.
        screws.findViewById(R.id.editBtn).performClick();
        damage(latestDialog(), "1", "lost");
        steps.findViewById(R.id.nextActivityBtn).performClick();
        ProductionSummaryActivity summary = next(ProductionSummaryActivity.class);
        summary.findViewById(R.id.confirmOrderButton).performClick();
        next(ProductionOrdersView.class);
        assertEquals("BLOCKED", production().step("PO-1001-1").getItemStatus().getId());
        assertEquals("split plank", production().step("PO-1001-1").getReason());
        // Consumed is the required 8 less the 2 damaged: 8 - 2 = 6.
        assertEquals(0, new BigDecimal(6).compareTo(production().step("PO-1001-1").getConsumedQuantity()));
        assertEquals("BLOCKED", production().step("PO-1001-2").getItemStatus().getId());
        // The step blocked through Edit with 1 damaged still books 15 consumed.
        assertEquals(0, new BigDecimal(15).compareTo(production().step("PO-1001-2").getConsumedQuantity()));
    }

    /** Damage typed in the Block dialog, from a lone decimal point, then cancelled: the step isn't blocked. */
    @Test
    public void keepsStepUnblockedWhenBlockIsCancelled() {
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        row(steps, "Cut to 120 cm").findViewById(R.id.nokButton).performClick();
        // The quantity field goes through "." before "2", so any handling of each new text sees a
        // lone decimal point first.
        Dialog block = latestDialog();
        ((EditText) block.findViewById(R.id.damagedQuantityEt)).setText(".");
        ((EditText) block.findViewById(R.id.damagedQuantityEt)).setText("2");
        // The dialog is cancelled with the negative button, so the typed damage must not be kept
        // for the step.
        press(block, DialogInterface.BUTTON_NEGATIVE);
        confirmSteps(steps);
        assertEquals("INPROGRESS", production().step("PO-1001-1").getItemStatus().getId());
    }

    /** A step blocked with damage, then edited back to no damage: it finishes with its full quantity and no reason. */
    @Test
    public void unblocksAStepEditedBackToNoDamage() {
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        row(steps, "Cut to 120 cm").findViewById(R.id.nokButton).performClick();
        damage(latestDialog(), "2", "split plank");
        row(steps, "Cut to 120 cm").findViewById(R.id.editBtn).performClick();
        // Damage 0 with an empty reason takes the block off again.
        damage(latestDialog(), "0", "");
        confirmSteps(steps);
        assertEquals("FINISHED", production().step("PO-1001-1").getItemStatus().getId());
        assertNull(production().step("PO-1001-1").getReason());
        // With no damage left, consumed is the full required 8, as in
        // ProductionJobsTest.booksStepConsumption.
        assertEquals(0, new BigDecimal(8).compareTo(production().step("PO-1001-1").getConsumedQuantity()));
    }

    /** More damaged than the step requires (10 of 8): nothing is consumed, not less than nothing. */
    @Test
    public void keepsConsumedAtZeroWhenDamageExceedsRequired() {
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        row(steps, "Cut to 120 cm").findViewById(R.id.nokButton).performClick();
        // 10 damaged against 8 required would give 8 - 10 = -2 consumed; the check below expects 0
        // instead.
        damage(latestDialog(), "10", "split plank");
        confirmSteps(steps);
        assertEquals("BLOCKED", production().step("PO-1001-1").getItemStatus().getId());
        // signum() is 0 for zero at any scale, so 0 and 0.000 both pass.
        assertEquals(0, production().step("PO-1001-1").getConsumedQuantity().signum());
    }

    /** Next, then Confirm on the summary: back on the steps, with steps still open. */
    private void confirmSteps(ProductionItemsViewActivity steps) {
        // Both clicks happen on whatever screens next(...) returns, in this order: Next on the
        // steps, then Confirm on the summary.
        steps.findViewById(R.id.nextActivityBtn).performClick();
        next(ProductionSummaryActivity.class).findViewById(R.id.confirmOrderButton).performClick();
        // Confirming returns to the items view, not the orders list, because the order still has
        // open steps.
        next(ProductionItemsViewActivity.class);
    }

    /**
     * Fills in the damaged quantity and the reason, confirms with the positive button, then idles
     * so the row reflects the result before the next lookup. An empty reason is passed as-is, as
     * in the unblock test.
     */
    private void damage(Dialog dialog, String damaged, String reason) {
        ((EditText) dialog.findViewById(R.id.damagedQuantityEt)).setText(damaged);
        ((EditText) dialog.findViewById(R.id.mismatchReasonEt)).setText(reason);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        idle();
    }

    /** A scanned code that is no location keeps the user at the workplace scan. */
    @Test
    public void refusesWrongWorkplaceLocation() {
        MainHomePage home = signIn("jan");
        scan(home, "3000000001003");
        ProductionHeaderLocationScanActivity workplace = next(ProductionHeaderLocationScanActivity.class);
        // Any code other than the workplace's own location (LOC-WP01 in ProductionJobsTest) is
        // expected to be refused.
        scan(workplace, "LOC-NOWHERE");
        idle();
        // Robolectric's shadow reports no started activity, so the screen didn't move on.
        assertNull(shadowOf(workplace).getNextStartedActivity());
        // Only the presence of a toast is checked here, not its text.
        assertTrue(latestToast() != null);
        // The stored workplace is still WP-01, so the refused scan changed nothing on the server.
        assertEquals("WP-01", production().order("PO-1003").getWorkplaceLocation().getBinlocation());
    }

    /** A status that isn't allowed, and a produced quantity above the requested one without a note. */
    @Test
    public void refusesWrongStatusAndQuantity() {
        MainHomePage home = signIn("jan");
        scan(home, "3000000001004");
        next(ConfigurableProductOrderStep.class).findViewById(R.id.proceedToUpdate).performClick();
        ConfigurableProductOrderProcess process = next(ConfigurableProductOrderProcess.class);
        idle();
        // SHIPPED, scanned as a status barcode, isn't allowed here; the dialog names it, and the
        // positive button dismisses it before the valid FINISHED scan.
        scan(process, "SHIPPED");
        assertTrue(dialogText(latestDialog()).contains("SHIPPED"));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        scan(process, "FINISHED");
        ((EditText) process.findViewById(R.id.producedQuantity)).setText("7");
        process.findViewById(R.id.updateStep).performClick();
        idle();
        assertTrue(dialogText(latestDialog()).contains(process.getString(R.string.stepQuantityMismatch)));
        assertEquals("STARTED", production().order("PO-1004").getHeaderStatus().getId());
        // No updateHeaderStatusFromAndroid call appears in the request log, so the refusal happens
        // before anything is sent and the order stays STARTED.
        assertFalse(server.requestLog().stream().anyMatch(line -> line.contains("updateHeaderStatusFromAndroid")));
    }

    /** From a step: BLOCKED with a produced quantity other than requested and no note is refused. */
    @Test
    public void refusesStepStatusWithOtherQuantity() {
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        ProductionOrderProcess process = tapStep(row(steps, "Cut to 120 cm"));
        // BLOCKED with a produced quantity of 1, which is not the requested one and comes with no
        // note.
        update(process, "BLOCKED", "1");
        assertEquals(process.getString(R.string.stepQuantityMismatch), latestToast());
        assertEquals("STARTED", production().order("PO-1001").getHeaderStatus().getId());
        // The refusal is checked on the server side as well: no updateOrderFromAndroid request was
        // logged.
        assertFalse(server.requestLog().stream().anyMatch(line -> line.contains("updateOrderFromAndroid")));
    }

    /** From a step: a lone decimal point as produced quantity asks for a quantity and sends nothing. */
    @Test
    public void refusesLoneDecimalPointAsProducedQuantity() {
        ProductionItemsViewActivity steps = openSteps("3000000001001");
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        ProductionOrderProcess process = tapStep(row(steps, "Cut to 120 cm"));
        // A lone "." isn't taken as a number, so the screen asks for a quantity instead of
        // reporting a mismatch.
        update(process, "BLOCKED", ".");
        assertEquals(process.getString(R.string.enterQuantity), latestToast());
        assertFalse(server.requestLog().stream().anyMatch(line -> line.contains("updateOrderFromAndroid")));
    }
}

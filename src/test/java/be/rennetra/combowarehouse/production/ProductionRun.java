/*
 * Base class for the production tests, holding their shared helpers. production() reads saved
 * orders and steps from the test server. openSteps, row and tapStep lead from a home scan to a
 * step's row and its status screen, and update fills that screen in. press clicks dialog buttons,
 * and tap finds and clicks a text, scrolling the items list as needed. Most helpers call idle()
 * around their clicks, so callers can read the resulting screen right away.
 */
package be.rennetra.combowarehouse.production;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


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

/** Sign-in and the production screens' helpers for the production tests. */
public abstract class ProductionRun extends AppRun {

    protected ProductionEndpoints production() {
        // The same server area is returned each time, so checks made after a confirm see what the
        // app has sent.
        return server.area(ProductionEndpoints.class);
    }

    /** Presses a button of an AlertDialog (AppCompat or framework). */
    protected static void press(Dialog dialog, int which) {
        // Dialogs can be either the AppCompat or the framework AlertDialog; both have
        // getButton(which). Any other Dialog type throws ClassCastException in the else branch.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    protected void tap(Activity screen, String text) {
        idle();
        RecyclerView list = screen.findViewById(R.id.itemsRecyclerView);
        // The && stops at the first check: when the text is already visible, the list is neither
        // scrolled nor read. Otherwise positions 0, 1, 2 ... are scrolled to until the text shows
        // up or the adapter's count runs out. With an empty list there is no scrolling at all, and
        // assertShows fails.
        for (int i = 0; findText(screen.getWindow().getDecorView(), text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
        }
        assertShows(screen, text);
        // The text is searched in the whole window, not just the list, so it may match a view
        // outside the rows.
        findText(screen.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** The step row of the items view or summary that shows this text. */
    protected View row(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.itemsRecyclerView);
        // Each position is scrolled to and every attached child is checked, because RecyclerView
        // keeps only the visible rows as children.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) {
                    // Returns the row's view itself, so callers can find its buttons. A later
                    // scroll can rebind that view to another step, which is why the tests call row
                    // again after other steps.
                    return list.getChildAt(i);
                }
            }
        }
        // The message includes the screen's text, so a failure shows what was listed instead.
        throw new AssertionError("no row with " + text + ": " + screenText(screen));
    }

    /** Home scan of an order; the first step is started, so the items view asks about all consumed. */
    protected ProductionItemsViewActivity openSteps(String barcode) {
        MainHomePage home = signIn("jan");
        scan(home, barcode);
        // openSteps doesn't answer the all-consumed dialog, so callers must press one of its
        // buttons before using the rows.
        ProductionItemsViewActivity steps = next(ProductionItemsViewActivity.class);
        idle();
        return steps;
    }

    /** Taps a step row: the step's status screen, once its allowed statuses are loaded. */
    protected ProductionOrderProcess tapStep(View step) {
        step.performClick();
        ProductionOrderProcess process = next(ProductionOrderProcess.class);
        // idle() runs before the screen is returned, so callers see the allowed statuses loaded
        // into the spinner.
        idle();
        return process;
    }

    /** On the step's status screen: the status chosen in the spinner, the produced quantity typed, update. */
    protected void update(ProductionOrderProcess process, String status, String produced) {
        Spinner statuses = process.findViewById(R.id.statusSpinner);
        // ArrayAdapter.getPosition returns -1 for a status that isn't in the list, so only
        // statuses the screen loaded can be selected here.
        statuses.setSelection(((ArrayAdapter<String>) statuses.getAdapter()).getPosition(status));
        ((EditText) process.findViewById(R.id.producedQuantity)).setText(produced);
        // idle() runs after filling both fields and before the update click, so the click sees the
        // selected status and the typed quantity.
        idle();
        process.findViewById(R.id.updateStep).performClick();
        idle();
    }
}

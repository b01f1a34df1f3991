/*
 * Both tests reach the create-task dialog through the sales overview and the items screen of order
 * PO-7001. One fills in a message and checks the task the server stores: its entity key and type,
 * the message, the team assignee and the confirmation toast. The other submits an empty message
 * and checks that the dialog stays open and no create request is logged.
 */
package be.rennetra.combowarehouse.remaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;

import backend.RemainingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.production.ProductionItemsViewActivity;
import be.rennetra.combowarehouse.activities.sales.SalesOverviewActivity;

public class TaskTest extends AppRun {

    /** An order's items screen, reached through the sales overview, with its create-task dialog open. */
    private AlertDialog taskDialogOnAnOrder() {
        MainHomePage home = signIn("jan");
        scan(home, "012345678905");
        SalesOverviewActivity<?, ?> overview = next(SalesOverviewActivity.class);
        idle();
        findText(overview.getWindow().getDecorView(), "PO-7001").performClick();
        ProductionItemsViewActivity items = next(ProductionItemsViewActivity.class);
        idle();
        // The dialog is opened from the items screen's menu. The idle lets it show before
        // latestDialog reads it.
        shadowOf(items).clickMenuItem(R.id.createTaskBtn);
        idle();
        return (AlertDialog) latestDialog();
    }

    /** A task about the order, for my first team, with a message: the server stores it. */
    @Test
    public void createsATaskAboutAnOrder() {
        AlertDialog dialog = taskDialogOnAnOrder();
        ((TextView) dialog.findViewById(R.id.inputEditText)).setText("Frame welds need a check");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemainingEndpoints area = server.area(RemainingEndpoints.class);
        // The task is sent in the background, so the test waits until the server's list is no
        // longer empty.
        idleUntil("the stored task", () -> !area.tasks.isEmpty());
        JsonObject task = area.tasks.get(0);
        // The task points at SO-PROD-1, the production order's key, rather than the PO-7001 label
        // that was clicked.
        assertEquals("SO-PROD-1", task.get("entityKey").getAsString());
        assertEquals("ProductionOrder", task.get("entityType").getAsString());
        assertEquals("Frame welds need a check", task.get("message").getAsString());
        // PICK with type enum_team is the first team offered, which the dialog uses when the test
        // chooses none.
        assertEquals("PICK", task.get("assignee").getAsString());
        assertEquals("enum_team", task.get("assigneeType").getAsString());
        idleUntil("the confirmation", () -> dialog.getContext().getString(R.string.taskSubmitted).equals(latestToast()));
    }

    /** An empty message: the dialog stays open with its hint, nothing is sent. */
    @Test
    public void refusesATaskWithoutAMessage() {
        AlertDialog dialog = taskDialogOnAnOrder();
        // The message field is left as the dialog opened it, so the positive button is pressed
        // with no text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(dialog.getContext().getString(R.string.enter_message), latestToast());
        // An AlertDialog button normally dismisses its dialog, so a dialog still showing means the
        // click was handled without closing it.
        assertTrue(dialog.isShowing());
        assertTrue(server.requestLog().stream().noneMatch(line -> line.contains("createTaskFromAndroid")));
    }
}

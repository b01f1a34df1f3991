/*
 * Walks the relocation flow as jan: the home tile, a task list filtered to jan's single task
 * RELOC-0001, and that task's items. The first test scans the from-location, scans each product
 * once per unit and presses Done on the complete screen. It then reads item statuses from the
 * server's RT-1 task through status(). The second test scans a location with no open items, then a
 * product that does not belong at the second location. It asserts that neither scan moves on or
 * sends a status change. Both tests start from openTask.
 */
package be.rennetra.combowarehouse.remaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;


import org.junit.Test;

import backend.RemainingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.relocation.RelocationActivity;
import be.rennetra.combowarehouse.activities.relocation.RelocationCompleteActivity;
import be.rennetra.combowarehouse.activities.relocation.RelocationProductScanActivity;
import be.rennetra.combowarehouse.activities.relocation.RelocationTaskListActivity;
import be.rennetra.combowarehouse.entities.RelocationItemStructure;
import be.rennetra.combowarehouse.enums.HomeScreenCategory;

public class RelocationTest extends AppRun {

    /** Home tile, task list, the task's items for my tasks only. */
    private RelocationActivity openTask() {
        MainHomePage home = signIn("jan");
        tapTile(home, HomeScreenCategory.Relocation);
        RelocationTaskListActivity tasks = next(RelocationTaskListActivity.class);
        ListView list = tasks.findViewById(R.id.relocationTaskListView);
        // The adapter is set only once the task list has loaded, so its absence means the request
        // is still running.
        idleUntil("the task list", () -> list.getAdapter() != null);
        assertEquals("only jan's task", 1, list.getAdapter().getCount());
        assertShows(tasks, "RELOC-0001");
        // Position 0 is RELOC-0001, the only row, confirmed by the two asserts above.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        RelocationActivity task = next(RelocationActivity.class);
        ListView items = task.findViewById(R.id.relocationListView);
        idleUntil("the task's items", () -> items.getAdapter() != null);
        return task;
    }

    private String status(String itemId) {
        // Linear search over RT-1's items as held by the server. It returns the status id of the
        // first item with that id, or null if none matches.
        for (RelocationItemStructure item : server.area(RemainingEndpoints.class).relocationTasks.get("RT-1").items) {
            if (item.getItemid().equals(itemId)) {
                return item.getRelocationStatus().getId();
            }
        }
        return null;
    }

    /** From-location scan, one product scan per unit, Done: the scanned items are CLOSE. */
    @Test
    public void relocatesTheItemsOfTheScannedLocation() {
        RelocationActivity task = openTask();
        scan(task, "LOC-A0102");
        RelocationProductScanActivity products = next(RelocationProductScanActivity.class);
        assertShows(products, "Bolts M8");
        // Two scans of the same barcode are needed before the screen moves on to Nuts M8. A single
        // Nuts scan then ends the location and opens the complete screen.
        scan(products, "5400000001008");
        scan(products, "5400000001008");
        assertShows(products, "Nuts M8");
        scan(products, "5400000002005");
        RelocationCompleteActivity complete = next(RelocationCompleteActivity.class);
        complete.findViewById(R.id.relocateDoneBtn).performClick();
        next(MainHomePage.class);
        assertEquals("CLOSE", status("RT-1-1"));
        assertEquals("CLOSE", status("RT-1-2"));
        assertEquals("OPEN", status("RT-1-3"));
        // The task keeps its open item from the other location; closing that one too ends it.
        RemainingEndpoints area = server.area(RemainingEndpoints.class);
        // RT-1-3 is still OPEN, so the task as a whole must still count as open.
        assertTrue(area.isOpen(area.relocationTasks.get("RT-1")));
    }

    /** A from-location without open items of the task, and a wrong product: nothing goes on. */
    @Test
    public void refusesAWrongLocationAndAWrongProduct() {
        RelocationActivity task = openTask();
        scan(task, "LOC-B0201");
        // The toast is the only response. No screen is started, as the next assertion checks.
        assertEquals(task.getString(R.string.noOrderstoPick), latestToast());
        assertNull(shadowOf(task).getNextStartedActivity());
        scan(task, "LOC-C0301");
        RelocationProductScanActivity products = next(RelocationProductScanActivity.class);
        // LOC-C0301 does open the product screen, but the Bolts barcode is refused there with the
        // valid-barcode toast.
        scan(products, "5400000001008");
        assertEquals(products.getString(R.string.validBarcode), latestToast());
        assertNull(shadowOf(products).getNextStartedActivity());
        // The request log holds no changeStatusOfItems call, so neither refused scan reached the
        // server.
        assertFalse(server.requestLog().stream().anyMatch(line -> line.contains("changeStatusOfItems")));
    }
}

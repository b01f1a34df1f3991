package be.rennetra.combowarehouse.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;


import org.junit.Test;

import backend.ShippingEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.ShippingOrdersViewActivity;
import be.rennetra.combowarehouse.fragments.ShippingAssignedOrdersFragment;
import be.rennetra.combowarehouse.fragments.ShippingRfstOrdersFragment;

/** The shipment list's tabs, the route and planning filter, transport and labels, block. */
public class ShippingListTest extends ShippingRun {

    /** All started shipments, then only those of the chosen route; choosing a planning. */
    @Test
    public void listsShipmentsByRoute() {
        ShippingOrdersViewActivity screen = openShipments();
        View assigned = tab(screen, ShippingAssignedOrdersFragment.class);
        assertNotNull(row(assigned, "S-1002"));
        assertNotNull(row(assigned, "S-1005"));
        // S-1003 is a ready-for-shipment row (openShipment opens it from that tab), so it is
        // checked on the whole screen rather than in the assigned tab.
        assertShows(screen, "S-1003");

        // With no route chosen, the assigned tab lists both S-1002 and S-1005. South keeps only
        // S-1005 and North keeps only S-1002, so each choice both hides and restores rows.
        choose(assigned, R.id.transportRouteSpinner, "South route");
        assertNull(row(assigned, "S-1002"));
        assertNotNull(row(assigned, "S-1005"));
        choose(assigned, R.id.transportRouteSpinner, "North route");
        assertNotNull(row(assigned, "S-1002"));
        assertNull(row(assigned, "S-1005"));
        choose(assigned, R.id.transportPlanningSpinner, "North Tuesday truck");
        // The planning drop-down is filled by a request made for the chosen route. A log line with
        // R-NORTH in its path and status 200 shows that the North choice reached the server.
        assertTrue(server.requestLog().stream().anyMatch(
                line -> line.contains("R-NORTH/getAllTransportPlanningsForTransportRoute -> 200")));
    }

    /** Another route chosen after a planning: the planning is dropped, so no shipment can be selected for it. */
    @Test
    public void switchingTheRouteDropsThePlanning() {
        ShippingOrdersViewActivity screen = openShipments();
        View assigned = tab(screen, ShippingAssignedOrdersFragment.class);
        choose(assigned, R.id.transportRouteSpinner, "North route");
        choose(assigned, R.id.transportPlanningSpinner, "North Tuesday truck");
        choose(assigned, R.id.transportRouteSpinner, "South route");
        // The route change has already dropped the planning. So the long click cannot select
        // S-1005 for transport: the assign button stays disabled and the dialog shows
        // assign_transport_msg.
        row(assigned, "S-1005").performLongClick();
        idle();

        assertFalse(assigned.findViewById(R.id.assignTransportBtn).isEnabled());
        assertTrue(dialogText(latestDialog()).contains(screen.getString(R.string.assign_transport_msg)));
    }

    /** Started shipment gets the chosen planning, goes in progress; its labels print on the chosen printer. */
    @Test
    public void assignsTransportAndPrintsLabels() {
        ShippingOrdersViewActivity screen = openShipments();
        View assigned = tab(screen, ShippingAssignedOrdersFragment.class);
        choose(assigned, R.id.transportRouteSpinner, "North route");
        choose(assigned, R.id.transportPlanningSpinner, "North Tuesday truck");
        // S-1002 is listed under the North route, so the long click can select it. The assign
        // button then opens a confirmation, and its positive button starts the assignment.
        row(assigned, "S-1002").performLongClick();
        idle();
        assigned.findViewById(R.id.assignTransportBtn).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The printer list and the print reply arrive asynchronously. The test therefore waits for
        // PRN-OFFICE to show before tapping it, then waits again for the printed message.
        idleUntil("the printer list", () -> dialogText(latestDialog()).contains("PRN-OFFICE"));
        findText(latestDialog().getWindow().getDecorView(), "PRN-OFFICE").performClick();
        idleUntil("the printed message", () -> dialogText(latestDialog()).contains("printed on PRN-OFFICE"));

        ShippingEndpoints shipping = server.area(ShippingEndpoints.class);
        // On the server side, S-1002 is shipment SH-2. The assignment stores planning TP-N-TUE,
        // the id behind North Tuesday truck, and moves both the header and its item SH-2-1 to in
        // progress.
        assertEquals("TP-N-TUE", shipping.shipmentState("SH-2").getTransportPlanning().getPlanningid());
        assertTrue(shipping.shipmentState("SH-2").getHeaderStatus().getState().isInProgress());
        assertTrue(shipping.itemState("SH-2", "SH-2-1").getItemStatus().getState().isInProgress());
        // The last recorded print job is the one from this run's tap. It must target PRN-OFFICE
        // and carry exactly one header, SH-2.
        ShippingEndpoints.PrintJob job = shipping.printJobs().get(shipping.printJobs().size() - 1);
        assertEquals("PRN-OFFICE", job.printer);
        assertEquals(java.util.List.of("SH-2"), job.headerIds);

        // Confirming the printed message reopens the shipments screen. There S-1002 has left the
        // assigned tab and shows in the ready-for-shipment tab.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShippingOrdersViewActivity refreshed = next(ShippingOrdersViewActivity.class);
        assertNotNull(row(tab(refreshed, ShippingRfstOrdersFragment.class), "S-1002"));
        assertNull(row(tab(refreshed, ShippingAssignedOrdersFragment.class), "S-1002"));
    }

    /** A shipment whose sales items are not all there is refused; OK blocks it and the list drops it. */
    @Test
    public void blocksShipmentWithMissingSalesItems() {
        ShippingOrdersViewActivity screen = openShipments();
        View ready = tab(screen, ShippingRfstOrdersFragment.class);
        choose(ready, R.id.transportRouteSpinner, "North route");
        // A plain click on a ready row checks the shipment's sales items, as openShipment's click
        // on S-1003 shows. S-1004 has some missing, so a refusal dialog appears instead of the
        // items screen.
        row(ready, "S-1004").performClick();
        idle();
        assertTrue(dialogText(latestDialog()).contains("Not all sales items"));
        // OK on the refusal blocks header SH-4 and item SH-4-1 and reopens the list. In that list
        // S-1004 is gone, while S-1003, from the same North route, stays.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShippingOrdersViewActivity refreshed = next(ShippingOrdersViewActivity.class);

        ShippingEndpoints shipping = server.area(ShippingEndpoints.class);
        assertTrue(shipping.shipmentState("SH-4").getHeaderStatus().getState().isBlocked());
        assertTrue(shipping.itemState("SH-4", "SH-4-1").getItemStatus().getState().isBlocked());
        assertNull(row(tab(refreshed, ShippingRfstOrdersFragment.class), "S-1004"));
        assertNotNull(row(tab(refreshed, ShippingRfstOrdersFragment.class), "S-1003"));
    }
}

/*
 * Covers pallets in picking and in pallet management against the picking backend. The tests
 * photograph and upload a picture for a wrapped pallet, move a whole pallet to a bin chosen from a
 * searchable list, open the scan screen with a stored pallet the server does not know, and show,
 * create and refuse pallets by barcode. Each test drives the activities through clicks and scans.
 * It waits with idle() or idleUntil for asynchronous answers before reading a toast or the next
 * screen. Then it reads the picking area of the backend to check what was saved.
 */
package be.rennetra.combowarehouse.picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import backend.PickingEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.pallets.CreatePallet;
import be.rennetra.combowarehouse.activities.pallets.ManagePallets;
import be.rennetra.combowarehouse.activities.pallets.PalletDetails;
import be.rennetra.combowarehouse.activities.picking.PickPalletLocationScan;
import be.rennetra.combowarehouse.activities.picking.PickingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingImageUploadActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingSummaryActivity;
import be.rennetra.combowarehouse.utilities.Utils;

public class PalletTest extends PickingRun {

    /** A wrapped sales pallet is photographed, the photo uploaded for its SSCC, and the pallet confirmed. */
    @Test
    public void photographsAWrappedSalesPallet() throws Exception {
        // The capture button only leads to the camera intent when the camera permission is
        // granted.
        grant(Manifest.permission.CAMERA);
        PickingItemsViewActivity items = openOrder(1, "PO-1004");
        // Clicking the row whose text is CN opens the photo upload screen instead of the item scan
        // flow.
        findText(items.findViewById(R.id.itemsRecyclerView), "CN").performClick();
        PickingImageUploadActivity photo = next(PickingImageUploadActivity.class);
        photo.findViewById(R.id.captureImageButton).performClick();
        // No real camera runs under Robolectric, so the started intent is read back from the
        // shadow and answered by hand below.
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The camera writes the picture to the file behind the app's EXTRA_OUTPUT uri.
        File[] files = photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // files[0] assumes the pictures directory holds exactly the file made for this capture;
        // writing bytes into it gives the upload non-empty content.
        Files.write(files[0].toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The result carries no data intent, as a camera returns when it has written to
        // EXTRA_OUTPUT, so the activity has to use its own file.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        photo.findViewById(R.id.uploadOrScan).performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        // The upload toast comes from the photo screen, so its string is read from that activity
        // even though the summary is now on top.
        assertEquals(photo.getString(R.string.uploadSuccess), latestToast());
        assertShows(summary, "PAL002");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        PickingItemsViewActivity after = next(PickingItemsViewActivity.class);
        idle();
        // Old status post-process: the app lists all of the order's items again, now done.
        assertShows(after, "PI-DONE");

        PickingEndpoints picking = server.area(PickingEndpoints.class);
        // Exactly one photo stored under the pallet code shows the upload ran once.
        assertEquals(1, picking.photos("354000000000000017").size());
        // Confirming the pallet marks every item of the order done, not only the tapped one.
        assertEquals("PI-DONE", picking.item("I-1004-1").getItemStatus().getId());
        assertEquals("PI-DONE", picking.item("I-1004-2").getItemStatus().getId());

    }

    /** A whole pallet is moved: its bin chosen from the bin list, the summary confirmed; pallet and contents are picked. */
    @Test
    public void movesAWholePallet() {
        MainHomePage home = signIn("jan");
        // Scanning an order barcode on the home page opens its items directly, skipping the orders
        // list.
        scan(home, "1000000001005");
        PickingItemsViewActivity items = next(PickingItemsViewActivity.class);
        idle();
        findText(items.findViewById(R.id.itemsRecyclerView), "CN").performClick();
        PickPalletLocationScan location = next(PickPalletLocationScan.class);
        idle();
        assertShows(location, "PAL003");
        View search = location.findViewById(R.id.searchBinLocationButton);
        // The search button stays disabled until the bin list has loaded, so a click before that
        // would do nothing.
        idleUntil("the bin list", search::isEnabled);
        search.performClick();
        ((android.widget.SearchView) latestDialog().findViewById(R.id.searchView)).setQuery("M-01", false);
        // The query filters the dialog's bin list; idling lets the filter run so that the M-01-01
        // row exists to click.
        idle();
        findText(latestDialog().getWindow().getDecorView(), "M-01-01").performClick();
        PickingSummaryActivity summary = next(PickingSummaryActivity.class);
        idle();
        // Moving a pallet leaves its items in progress rather than done.
        assertShows(summary, "PI-INPROG");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        PickingOrdersViewActivity after = next(PickingOrdersViewActivity.class);

        PickingEndpoints picking = server.area(PickingEndpoints.class);
        // Each item on the pallet gets the chosen bin as its from-location, so the move applies to
        // the whole contents.
        for (String id : new String[]{"I-1005-1", "I-1005-2"}) {
            assertEquals("PI-INPROG", picking.item(id).getItemStatus().getId());
            assertEquals("M-01-01", picking.item(id).getLocationFrom().getBinlocation());
        }
        assertTrue(picking.header("H-1005").isAnyItemInProgress());
        // After confirm the app returns to the orders list, whose in-progress tab now counts this
        // order.
        assertShows(after, "In progress 3/3");
    }

    /** A stored pallet the server no longer knows: the scan screen opens and says no pallet has that barcode. */
    @Test
    public void opensTheScanScreenWithAnUnknownStoredPallet() {
        PickingItemsViewActivity items = openOrder(0, "PO-1002");
        // Stores an unknown pallet barcode in the app before the item is tapped, so the scan
        // screen starts with that pallet.
        Utils.setPalletDetails("PAL999", items);
        tapItem(items, "Hex Bolt M8 ");
        scan(next(PickingItemsLocationScanActivity.class), "LOC-A0102");
        PickingItemsScanActivity scanScreen = next(PickingItemsScanActivity.class);
        idle();
        // The unknown pallet is only reported with a toast; the scan screen still opens.
        assertEquals(scanScreen.getString(R.string.noPalletWithBcode), latestToast());
    }

    /** Manage pallets: a pallet's details by its barcode; a new pallet with a typed barcode and a chosen type. */
    @Test
    public void showsAndCreatesPallets() {
        ManagePallets manage = openManagePallets();
        TextView barcode = manage.findViewById(R.id.barcodeEditText);
        // Both the fetch and the create buttons act on the text in this one barcode field.
        barcode.setText("PAL001");
        manage.findViewById(R.id.fetchPallet).performClick();
        PalletDetails details = next(PalletDetails.class);
        idle();
        assertShows(details, "Euro pallet(EUR)");
        assertEquals("PAL001", ((TextView) details.findViewById(R.id.palletBarcode)).getText().toString());

        barcode.setText("PAL100");
        manage.findViewById(R.id.createPallet).performClick();
        CreatePallet create = next(CreatePallet.class);
        idle();
        ((Spinner) create.findViewById(R.id.palletTypeSpinner)).setSelection(2);
        // Spinner position 2 is the box type here, which the shown text and the saved
        // containerType id both confirm.
        idle();
        assertShows(create, "Box(BOX)");
        create.findViewById(R.id.createPallet).performClick();
        idle();
        assertEquals(create.getString(R.string.palletCreationSuccess, "PAL100"), latestToast());
        // A successful creation closes the create screen.
        assertTrue(create.isFinishing());
        // containerJson returns the raw stored JSON, so the type is read as the string id inside
        // containerType.
        assertEquals("BOX", server.area(PickingEndpoints.class).containerJson("PAL100")
                .getAsJsonObject("containerType").get("id").getAsString());
    }

    /** An unknown pallet barcode offers to create it; an existing barcode is not created again. */
    @Test
    public void refusesUnknownAndExistingPallets() {
        ManagePallets manage = openManagePallets();
        TextView barcode = manage.findViewById(R.id.barcodeEditText);
        barcode.setText("PAL999");
        manage.findViewById(R.id.fetchPallet).performClick();
        idle();
        // An unknown barcode gives a dialog instead of opening the details screen.
        assertTrue(dialogText(latestDialog()).contains(manage.getString(R.string.noPalletWithBcode)));
        latestDialog().dismiss();
        barcode.setText("PAL002");
        manage.findViewById(R.id.createPallet).performClick();
        idle();
        // An existing barcode is refused with a toast before any create screen opens.
        assertEquals(manage.getString(R.string.palletExist, "PAL002"), latestToast());
        assertEquals(null, shadowOf(manage).peekNextStartedActivity());
        // The dialog was dismissed without accepting, so the unknown pallet was never stored.
        assertEquals(null, server.area(PickingEndpoints.class).containerJson("PAL999"));
    }
}

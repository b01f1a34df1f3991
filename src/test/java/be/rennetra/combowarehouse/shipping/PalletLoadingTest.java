/*
 * Loads pallet PAL-0001 of the shipment whole. The shared palletPhotos path skips its children's
 * scans and scans its location, which reaches the photo screen. loadsAPallet takes one photo,
 * uploads it and confirms Loaded on the summary. It then checks on the server that the pallet
 * SH-3-2 and its child SH-3-3 are completed and that one photo is stored under the pallet's SSCC.
 * refusesAWrongPallet skips the photo and scans a pallet of shipment SH-9 on the summary. After
 * Cancel, nothing is shown or sent, and SH-3-2 keeps its container.
 */
package be.rennetra.combowarehouse.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;

import java.io.IOException;
import java.math.BigDecimal;


import backend.DeliveryEndpoints;
import backend.ShippingEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.ShipPalletLocationScan;
import be.rennetra.combowarehouse.activities.shipping.ShipmentSummaryActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingImageUploadActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsViewActivity;
import be.rennetra.combowarehouse.model.ShippingItem;

/** Loading a pallet: location scan, photo, summary, Loaded; a wrong pallet scanned on the summary. */
public class PalletLoadingTest extends ShippingRun {

    /** Pallet PAL-0001 of S-1003 loaded whole: skip its children, scan its location, reach the photo screen. */
    private ShippingImageUploadActivity palletPhotos() {
        ShippingItemsViewActivity items = openShipment();
        tapItem(items, "PAL-0001");
        // Tapping the pallet opens a second items list holding the pallet's children. The idle
        // lets it load before the skip button is used.
        ShippingItemsViewActivity children = next(ShippingItemsViewActivity.class);
        idle();
        children.findViewById(R.id.skipItemsScanBtn).performClick();
        ShipPalletLocationScan location = next(ShipPalletLocationScan.class);
        scan(location, "LOC-S0201");
        return next(ShippingImageUploadActivity.class);
    }

    /** A photo uploaded under the pallet's SSCC, summary, Loaded: pallet and child loaded. */
    @Test
    public void loadsAPallet() throws IOException {
        // Camera permission is granted here because takePhoto needs it. refusesAWrongPallet takes
        // no photo and grants nothing.
        grant(Manifest.permission.CAMERA);
        ShippingImageUploadActivity photos = palletPhotos();
        takePhoto(photos);
        // The upload button also moves on to the summary, which the next line waits for.
        photos.findViewById(R.id.uploadOrScan).performClick();
        ShipmentSummaryActivity summary = next(ShipmentSummaryActivity.class);
        idle();
        assertShows(summary, "PAL-0001");
        summary.findViewById(R.id.confirmOrderButton).performClick();
        ShippingItemsViewActivity after = next(ShippingItemsViewActivity.class);
        idle();

        ShippingEndpoints shipping = server.area(ShippingEndpoints.class);
        // SH-3-2 is the pallet's line in shipment SH-3, and SH-3-3 below is its child.
        ShippingItem pallet = shipping.itemState("SH-3", "SH-3-2");
        assertTrue(pallet.getItemStatus().getState().isCompleted());
        assertNotNull(pallet.getShippingDate());
        ShippingItem child = shipping.itemState("SH-3", "SH-3-3");
        assertTrue(child.getItemStatus().getState().isCompleted());
        // compareTo is used because BigDecimal.equals also compares scale, so 8 and 8.00 would not
        // be equal.
        assertEquals(0, child.getQuantityLoaded().compareTo(new BigDecimal(8)));
        // Exactly one photo is stored under the pallet's SSCC, the one taken above.
        assertEquals(1, server.area(DeliveryEndpoints.class).photos("387000000000000045").size());
        // The list shown after loading no longer holds the pallet, but it still holds the chair
        // article 5410000000017.
        assertFalse(screenText(after).contains("PAL-0001"));
        assertShows(after, "5410000000017");
    }

    /** On the summary a pallet of another shipment is scanned: warned, Cancel keeps it off, nothing sent. */
    @Test
    public void refusesAWrongPallet() {
        ShippingImageUploadActivity photos = palletPhotos();
        // Goes to the summary without taking a photo, which is enough to reach the pallet scan.
        photos.findViewById(R.id.uploadOrScan).performClick();
        ShipmentSummaryActivity summary = next(ShipmentSummaryActivity.class);
        idle();
        // The pallet scan button is pressed before the scan, so the scan lands in the summary's
        // pallet input.
        summary.findViewById(R.id.scanPalletButton).performClick();
        idle();
        scan(summary, "PAL-0002");
        Dialog warning = latestDialog();
        // The dialog text doubles as the failure message. SH-9 is the shipment the scanned pallet
        // belongs to.
        assertTrue(dialogText(warning), dialogText(warning).contains("SH-9"));
        press(warning, DialogInterface.BUTTON_NEGATIVE);
        idle();

        // The pallet section stays hidden, so the cancelled pallet was not added to the summary.
        assertEquals(View.GONE, summary.findViewById(R.id.palletLayout).getVisibility());
        assertTrue(server.requestLog().stream().noneMatch(line -> line.contains("updateShippingItem")));
        // The server's pallet line still has PAL-0001 as its container, so nothing was reassigned.
        assertEquals("PAL-0001", server.area(ShippingEndpoints.class).itemState("SH-3", "SH-3-2")
                .getContainer().getContainerBarCode());
    }
}

/*
 * Counts one product in bin LOC-A0101, then reopens the bin with Update so the product scan shows
 * the kept count of 1. It then photographs the bin from the menu and uploads the picture. The
 * server is polled until the image is stored for bin A-01-01 and the upload screen is finishing,
 * since both happen after the click returns.
 */
package be.rennetra.combowarehouse.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import org.junit.Test;

import java.io.IOException;


import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.InventoryLocationImageUploadActivity;
import be.rennetra.combowarehouse.activities.inventory.StockLocationScan;
import be.rennetra.combowarehouse.activities.inventory.StockProductScan;

public class BinPhotoTest extends InventoryAppRun {

    /** A counted bin, reopened with Update, is photographed and the photo uploaded for that bin. */
    @Test
    public void photographsACountedBin() throws IOException {
        grant(Manifest.permission.CAMERA);
        StockLocationScan locations = openInventory(signIn("jan"));
        scan(locations, "LOC-A0101");
        StockProductScan products = next(StockProductScan.class);
        scan(products, "5400100000017");
        locations = submit(products);
        scan(locations, "LOC-A0101");
        // Neutral is the Update choice offered when an already counted location is scanned again.
        press(DialogInterface.BUTTON_NEUTRAL);
        products = next(StockProductScan.class);
        assertEquals("1", ((android.widget.TextView) products.findViewById(R.id.stockUpdateCont)).getText().toString());

        shadowOf(products).clickMenuItem(R.id.captureImageBtn);
        InventoryLocationImageUploadActivity upload = next(InventoryLocationImageUploadActivity.class);
        takePhoto(upload);
        upload.findViewById(R.id.uploadOrScan).performClick();
        idleUntil("the photo on the server", () -> !inventory().images("A-01-01").isEmpty());
        idleUntil("the upload screen to close", upload::isFinishing);
        assertEquals(1, inventory().images("A-01-01").size());
        // Exactly one image is stored, saved as a .jpg, and the success toast is shown.
        assertTrue(inventory().images("A-01-01").get(0).endsWith(".jpg"));
        assertEquals(upload.getString(R.string.uploadSuccess), latestToast());
    }
}

package be.rennetra.combowarehouse.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.inventory.InventoryLocationImageUploadActivity;
import be.rennetra.combowarehouse.activities.inventory.StockLocationScan;
import be.rennetra.combowarehouse.activities.inventory.StockProductScan;

public class BinPhotoTest extends InventoryAppRun {

    /** F2: a counted bin, reopened with Update, is photographed and the photo uploaded for that bin. */
    @Test
    public void photographsACountedBin() throws IOException {
        grant(Manifest.permission.CAMERA);
        StockLocationScan locations = openInventory(signIn("jan"));
        scan(locations, "LOC-A0101");
        StockProductScan products = next(StockProductScan.class);
        scan(products, "5400100000017");
        locations = submit(products);
        scan(locations, "LOC-A0101");
        press(DialogInterface.BUTTON_NEUTRAL);
        products = next(StockProductScan.class);
        assertEquals("1", ((android.widget.TextView) products.findViewById(R.id.stockUpdateCont)).getText().toString());

        shadowOf(products).clickMenuItem(R.id.captureImageBtn);
        InventoryLocationImageUploadActivity upload = next(InventoryLocationImageUploadActivity.class);
        upload.findViewById(R.id.captureImageButton).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        upload.findViewById(R.id.uploadOrScan).performClick();
        idleUntil("the photo on the server", () -> !inventory().images("A-01-01").isEmpty());
        idleUntil("the upload screen to close", upload::isFinishing);
        assertEquals(1, inventory().images("A-01-01").size());
        assertTrue(inventory().images("A-01-01").get(0).endsWith(".jpg"));
        assertEquals(upload.getString(R.string.uploadSuccess), latestToast());
    }
}

package be.rennetra.combowarehouse.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.DeliveryEndpoints;
import backend.ShippingEndpoints;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.ShipPalletLocationScan;
import be.rennetra.combowarehouse.activities.shipping.ShipmentSummaryActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingImageUploadActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsViewActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingOrdersViewActivity;
import be.rennetra.combowarehouse.fragments.ShippingRfstOrdersFragment;
import be.rennetra.combowarehouse.model.ShippingItem;

/** C3 for a pallet: location scan, photo, summary, Loaded. */
public class PalletLoadingTest extends ShippingRun {

    private ShippingItemsViewActivity openShipment() {
        ShippingOrdersViewActivity screen = openShipments();
        View ready = tab(screen, ShippingRfstOrdersFragment.class);
        choose(ready, R.id.transportRouteSpinner, "North route");
        choose(ready, R.id.transportPlanningSpinner, "North Monday truck");
        row(ready, "S-1003").performClick();
        return next(ShippingItemsViewActivity.class);
    }

    private View item(ShippingItemsViewActivity items, String text) {
        idle();
        RecyclerView list = items.findViewById(R.id.itemsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View found = findText(list, text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + screenText(items));
        }
        return found;
    }

    private void takePhoto(Activity screen) throws IOException {
        screen.findViewById(R.id.captureImageButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        Files.write(file.toPath(), jpeg.toByteArray());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void loadsAPallet() throws IOException {
        grant(Manifest.permission.CAMERA);
        ShippingItemsViewActivity items = openShipment();
        item(items, "PAL-0001").performClick();
        ShippingItemsViewActivity children = next(ShippingItemsViewActivity.class);
        idle();
        children.findViewById(R.id.skipItemsScanBtn).performClick();
        ShipPalletLocationScan location = next(ShipPalletLocationScan.class);
        scan(location, "LOC-S0201");
        ShippingImageUploadActivity photos = next(ShippingImageUploadActivity.class);
        takePhoto(photos);
        photos.findViewById(R.id.uploadOrScan).performClick();
        ShipmentSummaryActivity summary = next(ShipmentSummaryActivity.class);
        idle();
        System.out.println("SUMMARY " + screenText(summary));
        summary.findViewById(R.id.confirmOrderButton).performClick();
        next(ShippingItemsViewActivity.class);

        ShippingEndpoints shipping = server.area(ShippingEndpoints.class);
        ShippingItem pallet = shipping.itemState("SH-3", "SH-3-2");
        assertTrue(pallet.getItemStatus().getState().isCompleted());
        ShippingItem child = shipping.itemState("SH-3", "SH-3-3");
        assertTrue(child.getItemStatus().getState().isCompleted());
        assertEquals(0, child.getQuantityLoaded().compareTo(new BigDecimal(8)));
        assertEquals(1, server.area(DeliveryEndpoints.class).photos("387000000000000045").size());
    }
}

/*
 * Covers ImageUploadActivity, opened from the home menu's capture item after camera permission is
 * granted. The first test takes two photos, opens one full screen and uploads them. It then checks
 * that the server holds two names, the first ending in .jpg, and that the success toast appears.
 * The second test recreates the activity while the camera intent is pending and delivers the
 * result to the new instance. The single photo it keeps must carry the file name given in
 * EXTRA_OUTPUT.
 */
package be.rennetra.combowarehouse.remaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.RemainingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.shipping.FullImageActivity;
import be.rennetra.combowarehouse.adapters.ImageAdapter;
import be.rennetra.combowarehouse.core.activities.ImageUploadActivity;

public class PhotoTest extends AppRun {

    /** Home menu, two photos, one shown full screen, upload: the server keeps both. */
    @Test
    public void takesAndUploadsPhotosFromTheHomeMenu() throws Exception {
        // Granted before the screen opens, since the photo steps below need the camera.
        grant(Manifest.permission.CAMERA);
        MainHomePage home = signIn("jan");
        shadowOf(home).clickMenuItem(R.id.captureImageBtn);
        ImageUploadActivity upload = next(ImageUploadActivity.class);
        takePhoto(upload);
        takePhoto(upload);
        GridView grid = upload.findViewById(R.id.imageGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 is the first photo. Its click opens FullImageActivity, which next consumes,
        // so the upload runs from the original screen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        next(FullImageActivity.class);
        upload.findViewById(R.id.uploadOrScan).performClick();
        RemainingEndpoints area = server.area(RemainingEndpoints.class);
        // The upload screen finishing is the sign that the upload request has completed.
        idleUntil("the upload", () -> upload.isFinishing());
        List<String> stored = area.attachments.get("");
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).endsWith(".jpg"));
        assertEquals(upload.getString(R.string.uploadSuccess), latestToast());
    }

    /** The screen is recreated (e.g. rotated) while the camera app is open; the photo taken is kept. */
    @Test
    public void keepsThePhotoTakenWhileTheScreenIsRecreated() {
        grant(Manifest.permission.CAMERA);
        MainHomePage home = signIn("jan");
        shadowOf(home).clickMenuItem(R.id.captureImageBtn);
        ImageUploadActivity upload = next(ImageUploadActivity.class);
        // The capture button starts the camera for a result. The intent carries the output URI
        // where the photo is to be written.
        upload.findViewById(R.id.captureImageButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ActivityController<?> screen = screens.get(screens.size() - 1);
        // Recreates through the controller, so screen.get() now returns the new instance, and
        // upload refers to the discarded one.
        screen.recreate();
        ImageUploadActivity recreated = (ImageUploadActivity) screen.get();
        // The result arrives with null data, so the kept photo can only come from the output
        // location carried over the recreation, not from the result intent.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle();
        ImageAdapter photos = (ImageAdapter) ((GridView) recreated.findViewById(R.id.imageGridView)).getAdapter();
        assertEquals(1, photos.getCount());
        // The stored path must end with the URI's last segment, which ties the photo to the file
        // the camera was asked to write.
        assertTrue(photos.getImagePath(0).endsWith(output.getLastPathSegment()));
    }
}

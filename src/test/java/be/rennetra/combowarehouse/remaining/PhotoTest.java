package be.rennetra.combowarehouse.remaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import backend.RemainingEndpoints;
import be.rennetra.combowarehouse.AppRun;
import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.shipping.FullImageActivity;
import be.rennetra.combowarehouse.core.activities.ImageUploadActivity;

public class PhotoTest extends AppRun {

    /** The camera app answers: it writes a small picture where the app asked, and returns OK. */
    private void takePhoto(ImageUploadActivity upload) throws Exception {
        upload.findViewById(R.id.captureImageButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file behind the FileProvider uri (its external-files-path root, Pictures).
        File file = new File(upload.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** A15: home menu, two photos, one shown full screen, upload: the server keeps both. */
    @Test
    public void takesAndUploadsPhotosFromTheHomeMenu() throws Exception {
        grant(Manifest.permission.CAMERA);
        MainHomePage home = signIn("jan");
        shadowOf(home).clickMenuItem(R.id.captureImageBtn);
        ImageUploadActivity upload = next(ImageUploadActivity.class);
        takePhoto(upload);
        takePhoto(upload);
        GridView grid = upload.findViewById(R.id.imageGridView);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        next(FullImageActivity.class);
        upload.findViewById(R.id.uploadOrScan).performClick();
        RemainingEndpoints area = server.area(RemainingEndpoints.class);
        idleUntil("the upload", () -> upload.isFinishing());
        List<String> stored = area.attachments.get("");
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).endsWith(".jpg"));
        assertEquals(upload.getString(R.string.uploadSuccess), latestToast());
    }
}

/*
 * Captures photos with the camera into app-specific picture files, lists them in a grid and sends
 * them as one multipart upload. captureImage asks for the camera permission when it is missing and
 * retries once it is granted. It then creates the file and records its path in currentPhotoPath,
 * which survives recreation through the saved state. onActivityResult adds the photo to
 * imageAdapter and re-checks the upload button. updateImages sends the parts list rebuilt by
 * processImages, while uploadSSCCImage sends the list as it stands. UploadCallback hides the
 * progress dialog and calls nextActivity only on an "OK" body.
 */
package be.rennetra.combowarehouse.core.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.FullImageActivity;
import be.rennetra.combowarehouse.adapters.ImageAdapter;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Takes photos with the camera, shows them in a grid and uploads them. Started from the home menu
 * without extras, it uploads the photos as attachments (of the order in the extra "headerID", if
 * any) and closes. Subclasses change the upload target (updateImages) and the next screen
 * (nextActivity).
 */
public class ImageUploadActivity extends ComboActivity {
    private static final String TAG = ImageUploadActivity.class.getSimpleName();

    /**
     * Distinct request codes keep the camera result apart from the permission result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    /**
     * Fixed arguments of the upload calls: the attachment type, the path segment for order or SSCC
     * targets, and the multipart field name that every file part is sent under.
     */
    private static final String ATTACHMENT_TYPE = "IMG";
    private static final String SSCC_PATH = "sscc";
    private static final String ORDER_PATH = "order";
    private static final String PART_NAME = "files";
    private static final MediaType IMAGE_MEDIA_TYPE = MediaType.parse("image/jpeg");

    protected ImageAdapter imageAdapter;
    protected Button uploadOrScan;
    /**
     * Rebuilt by processImages on each updateImages call; uploadSSCCImage sends its current
     * contents unchanged.
     */
    protected ArrayList<MultipartBody.Part> parts = new ArrayList<>();

    private GridView imageGridView;
    private Button captureImageButton;
    private String attachmentHeaderID;
    private String subTitle;
    /**
     * Path of the file handed to the camera. It is set just before the camera is launched and
     * cleared when the result arrives, so a result with no pending path is ignored.
     */
    private String currentPhotoPath;

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_image_upload);
    }

    /**
     * Extras are optional here: the home menu starts this screen without any.
     */
    @Override
    protected void getExtras() {
        super.getExtras();
        // With no extras, both fields stay null and updateImages uploads with a null header ID.
        if (extras != null) {
            attachmentHeaderID = extras.getString("headerID");
            subTitle = extras.getString("subTitle");
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        if (subTitle != null) {
            // requireNonNull throws if the activity has no support action bar.
            Objects.requireNonNull(getSupportActionBar()).setSubtitle(subTitle);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.captureImage);
    }

    @Override
    protected void mapLayout() {
        imageGridView = findViewById(R.id.imageGridView);
        captureImageButton = findViewById(R.id.captureImageButton);
        uploadOrScan = findViewById(R.id.uploadOrScan);
        // The adapter starts empty, so setValues disables the upload button until the first photo
        // arrives.
        imageAdapter = new ImageAdapter(this, R.layout.image_grid_item, new ArrayList<>());
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void setValues() {
        checkForScanEnabling();
    }

    @Override
    protected void addListeners() {
        captureImageButton.setOnClickListener(view -> captureImage());
        uploadOrScan.setOnClickListener(view -> updateImages());
        imageGridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FullImageActivity.class);
            intent.putExtra("userNameKey", userNameKey);
            intent.putExtra("postPath", imageAdapter.getImagePath(position));
            startActivity(intent);
        });
    }

    /**
     * The upload button is enabled once there is a photo.
     */
    protected void checkForScanEnabling() {
        // Runs at start and after each added photo; the label is set each time along with the
        // enabled state.
        uploadOrScan.setEnabled(!imageAdapter.getImageItems().isEmpty());
        uploadOrScan.setText(R.string.uploadImageButton);
    }

    private void captureImage() {
        // Without the permission, the request is made and this call ends;
        // onRequestPermissionsResult calls captureImage again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        File photoFile;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            Log.e(TAG, "Could not create the image file", e);
            Toast.makeText(mContext, R.string.problemUploadingImage, Toast.LENGTH_SHORT).show();
            return;
        }
        currentPhotoPath = photoFile.getAbsolutePath();
        // The authority must match a FileProvider declared with this package name plus
        // ".provider"; otherwise getUriForFile throws IllegalArgumentException.
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The grant flags let the camera app write the picture through the content URI.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No camera app", e);
            // Cleared so that a later result is not matched to a file the camera never received.
            currentPhotoPath = null;
        }
    }

    private File createImageFile() throws IOException {
        // Locale.US keeps the timestamp digits ASCII whatever the device locale. createTempFile
        // adds a unique part to the name, so two photos taken in the same second still get
        // separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            throw new IOException("No external files directory");
        }
        // mkdirs is tried only when the directory is missing. Its failure becomes an IOException,
        // which captureImage reports with a toast.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Could not create " + storageDir);
        }
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which occurs when the request is interrupted, is treated
        // like a refusal and nothing happens.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            captureImage();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending path while the camera app is in front and this activity may be
        // recreated, so onActivityResult can still find the file.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE || currentPhotoPath == null) {
            return;
        }
        String photoPath = currentPhotoPath;
        // Cleared before the result code is checked, so a cancelled capture also drops the pending
        // path and adds nothing to the grid.
        currentPhotoPath = null;
        if (resultCode == RESULT_OK) {
            imageAdapter.addItem(new ImageAdapter.ImageItem(photoPath));
            imageAdapter.notifyDataSetChanged();
            checkForScanEnabling();
        }
    }

    /**
     * Builds parts from the photos. Returns true and shows the progress dialog when there is
     * something to upload; the caller sends the parts.
     */
    protected boolean processImages() {
        parts.clear();
        for (ImageAdapter.ImageItem item : imageAdapter.getImageItems()) {
            // Items without a path, or whose file no longer exists, are skipped, so parts can hold
            // fewer entries than the grid. For example, 3 photos with 1 deleted file give 2 parts.
            if (item.getPath() == null) {
                continue;
            }
            File file = new File(item.getPath());
            if (file.exists()) {
                RequestBody body = RequestBody.create(IMAGE_MEDIA_TYPE, file);
                parts.add(MultipartBody.Part.createFormData(PART_NAME, file.getName(), body));
            }
        }
        // With nothing to send, the dialog is not shown, and false tells updateImages to go
        // straight to nextActivity.
        if (parts.isEmpty()) {
            return false;
        }
        showProgressDialog();
        return true;
    }

    /**
     * Uploads the photos as attachments of the header in the extra "headerID" (none when started
     * from the home menu).
     */
    protected void updateImages() {
        if (processImages()) {
            // attachmentHeaderID is null when the screen was started without a header ID.
            Call<String> call = serviceRequest.handleAttachmentUploadList(parts, ATTACHMENT_TYPE, ORDER_PATH, attachmentHeaderID);
            call.enqueue(new UploadCallback());
        } else {
            nextActivity();
        }
    }

    /**
     * Uploads the photos for a container SSCC.
     */
    protected void uploadSSCCImage(String sscc) {
        showProgressDialog();
        Call<String> call = serviceRequest.handleSSCCAttachmentUploadList(parts, ATTACHMENT_TYPE, SSCC_PATH, sscc);
        call.enqueue(new UploadCallback());
    }

    /**
     * By default this closes the screen; subclasses override it to choose the next step.
     */
    protected void nextActivity() {
        finish();
    }

    /**
     * "OK" means uploaded: toast uploadSuccess and go on. Anything else: toast problemUploadingImage
     * and stay.
     */
    private class UploadCallback extends CallbackWithRetry<String> {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideProgressDialog();
            // Success needs both a 2xx status and the exact body "OK"; any other body counts as
            // refused and the screen stays open.
            if (response.isSuccessful() && "OK".equals(response.body())) {
                Toast.makeText(mContext, R.string.uploadSuccess, Toast.LENGTH_SHORT).show();
                nextActivity();
            } else {
                Log.w(TAG, "Upload refused: " + response.code() + " " + response.body());
                Toast.makeText(mContext, R.string.problemUploadingImage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // CallbackWithRetry's own failure handling runs before the dialog is closed and the
            // error toast is shown.
            super.onFailure(call, t);
            hideProgressDialog();
            Toast.makeText(mContext, R.string.problemUploadingImage, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Uploads captured images for one inventory bin location and then moves on. The location and
 * inventory date come from the launching intent. When processImages returns true, the base-class
 * parts are posted as an IMG attachment of type inventoryLocation with the date and the
 * URL-encoded location. The reply string then decides between moving on, showing a warning, or
 * showing an error toast. When processImages returns false, the screen moves on without uploading.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.util.Log;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ImageUploadActivity;
import be.rennetra.combowarehouse.interfaces.ComboSearchBoxListener;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Response;

public class InventoryLocationImageUploadActivity extends ImageUploadActivity implements ComboSearchBoxListener {

    private String binLocation;
    private String inventoryDate;
    protected String orderNumber;

    @Override
    protected void getExtras() {
        super.getExtras();
        binLocation = extras.getString("binLocation");
        inventoryDate = extras.getString("inventoryDate");
    }

    @Override
    protected void updateImages() {
        if (processImages()) {
            Call<String> call;
            // The location is URL-encoded as UTF-8 so characters such as spaces or slashes reach
            // the server intact; Java always supports UTF-8, so the catch is not expected to run.
            try {
                call = serviceRequest.handleInventoryAttachmentUploadList(
                        parts,
                        "IMG",
                        "inventoryLocation",
                        inventoryDate,
                        URLEncoder.encode(binLocation, "UTF-8")
                );
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            call.enqueue(new CallbackWithRetry<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.isSuccessful()) {
                        // A successful reply with a null body matches no branch, so the dialog
                        // stays up and the screen does not move on.
                        if (response.body() != null) {
                            hideProgressDialog();

                            String responseFromServer = response.body();
                            // Only the exact reply OK counts as success and advances to the next
                            // activity.
                            if (responseFromServer.equals("OK")) {
                                Toast.makeText(getApplicationContext(), R.string.uploadSuccess, Toast.LENGTH_SHORT).show();
                                nextActivity();
                            } else if (responseFromServer.equals("EMPTY_INVENTORY_RUN")) {
                                ComboDialog.renderWarningDialog(
                                        InventoryLocationImageUploadActivity.this,
                                        null,
                                        getString(R.string.updateInventoryToCaptureImage)
                                );
                            } else {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), R.string.problemUploadingImage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.problemUploadingImage, Toast.LENGTH_SHORT).show();
                        Log.v("Response gotten is", response.code() + " " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    super.onFailure(call, t);
                    hideProgressDialog();
                    Log.v("Response gotten is", String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), R.string.problemUploadingImage, Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            nextActivity();
        }
    }

    @Override
    protected void checkForScanEnabling() {
        super.checkForScanEnabling();
        uploadOrScan.setText(R.string.uploadImageButton);
    }

    @Override
    public void onItemClick(String barcode) {

    }

    /**
     * Both query callbacks return false, which leaves query handling to the search view's default
     * behaviour.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}

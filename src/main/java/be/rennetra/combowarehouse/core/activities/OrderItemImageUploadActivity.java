package be.rennetra.combowarehouse.core.activities;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.interfaces.ComboSearchBoxListener;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.utilities.ComboDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This abstract class is responsible for handling image upload operations for the order items.
 */
public abstract class OrderItemImageUploadActivity extends ImageUploadActivity implements ComboSearchBoxListener {
    /**
     * ArrayList that stores the order items involved in the current operation.
     */
    protected ArrayList<DeliveryItem> orderItems = new ArrayList<>();

    /**
     * Map that stores the mapping between order item IDs and their corresponding linked items.
     */
    protected HashMap<String, List<DeliveryItem>> parentIdAndItemMap = new HashMap<>();

    /**
     * Processing entity that handles the current order operation.
     */
    protected OrderProcessingEntity processingEntity;

    /**
     * Header ID of the order being processed.
     */
    protected String headerID = null;

    /**
     * The Order number of the order being processed.
     */
    protected String orderNumber;

    /**
     * SSCC (Serial Shipping Container Code) of the pallet associated with the order.
     */
    private String sscc;

    /**
     * The Selected printer.
     */
    private String selectedPrinter = null;

    /**
     * Retrieves extra data passed to the activity through intent.
     * Overrides {@link ImageUploadActivity#getExtras()}
     * This method specifically extracts the processing entity for the order.
     */
    @Override
    protected void getExtras() {
        super.getExtras();
        // The intent must carry an OrderProcessingEntity under "processingEntity". headerID and
        // orderNumber are read from it directly.
        processingEntity = (OrderProcessingEntity) extras.getSerializable("processingEntity");
        headerID = processingEntity.getHeaderID();
        orderNumber = processingEntity.getOrderNumber();
        // sscc stays null when there is no pallet item, and then updateImages asks for a container
        // SSCC.
        if (processingEntity != null && processingEntity.getPalletItem() != null)
            sscc = processingEntity.getPalletItem().getSscc();
    }

    /**
     * Updates the images and handles the logic related to image processing.
     * If there are images to be processed, it checks for the SSCC.
     * If the SSCC exists, it uploads the images for that SSCC.
     * If the SSCC does not exist, it alerts the user to assign a container SSCC.
     * If no images need to be processed, it moves to the next activity.
     */
    @Override
    protected void updateImages() {
        selectedPrinter = null;
        // An upload needs a non-empty SSCC. When processImages() returns false, the upload is
        // skipped and the flow moves on.
        if (processImages()) {
            if (sscc != null && !sscc.isEmpty())
                uploadSSCCImage(sscc);
            else {
                // No upload starts in this branch, so the progress dialog is closed before the
                // alert appears.
                hideProgressDialog();
                ComboDialog.renderAlertDialog(this, null,
                        R.string.assignContainerSSCC);
            }
        } else {
            nextActivity();
        }
    }

    /**
     * Enables the scanning process.
     * If the imageAdapter is empty, the user is allowed to skip.
     * If the imageAdapter is not empty, the user is allowed to upload images.
     */
    @Override
    protected void checkForScanEnabling() {
        // The button label follows whether any images have been added.
        if (imageAdapter.getImageItems().isEmpty()) {
            uploadOrScan.setText(R.string.skip);
        } else {
            uploadOrScan.setText(R.string.uploadImageButton);
        }
    }

    /**
     * Abstract method to handle navigation to the next activity.
     * Must be implemented in subclasses.
     */
    @Override
    protected abstract void nextActivity();

    /**
     * This screen does no search handling. Both query callbacks report the query as not handled,
     * and item clicks are ignored.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onItemClick(String itemNumber) {
    }

}

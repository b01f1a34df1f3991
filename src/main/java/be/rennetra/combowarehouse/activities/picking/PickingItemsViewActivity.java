/*
 * Shows the items of one picking order and drives the scan-and-pick flow for them. On creation it
 * asks the server whether the order is blocked for lack of stock, and onSuccess handles that reply
 * and pallet-creation replies. Scanned barcodes are matched to an item by location and then by
 * product, and checkStatusAndAct sends articles and containers down separate paths. Before the
 * next screen opens, those paths check that the location and pallet barcodes exist. A container
 * with child items opens a new instance of this activity that holds only those children.
 */
package be.rennetra.combowarehouse.activities.picking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsViewActivity;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.processingEntity.PickProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.OrderItemFields;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.CreatePalletDialog;
import be.rennetra.combowarehouse.utilities.PalletScanUtil;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PickingItemsViewActivity extends OrderItemsViewActivity<PickingOrderHeader, PickingOrderItem> implements CreatePalletDialog.PalletTypeInterface {
    /**
     * Typed view of the inherited processingEntity, assigned in setValues; the picking-specific
     * checks read it.
     */
    PickProcessingEntity pickProcessingEntity;
    PalletScanUtil palletScanUtil = null;
    private TextInputEditText palletBarcodeViewInDialog;

    public PickingItemsViewActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base setup. The reply comes back through onSuccess with the AUTOBLOCKED
        // type.
        ServerRequestUtil.isBlockPickingOrderAsStockUnavailable(serviceRequest, this, this.headerID);
    }

    @Override
    protected void setValues() {
        // The cast relies on initializeProcessingEntity having created a PickProcessingEntity. It
        // is done before super.setValues() so the typed field is already set during the base
        // setup.
        pickProcessingEntity = (PickProcessingEntity) this.processingEntity;
        super.setValues();
    }

    @Override
    protected void postInitialization() {

    }

    @Override
    protected void segregateParentAndChildItems() {
        // Once a sales order picking has started, the parent/child tree is flattened. Every item
        // that has a product goes under the single root key, and items without a product are
        // dropped. The root list exists whenever orderItems is non-empty, even if it ends up
        // empty. With no items the map has no root entry at all.
        if (pickProcessingEntity.isSalesOrderPickingAndStarted()) {
            parentIdAndItemMap = new HashMap<>();
            String root = this.mContext.getString(R.string.root);
            for (PickingOrderItem item : orderItems) {
                if (parentIdAndItemMap.get(root) == null) {
                    parentIdAndItemMap.put(root, new ArrayList<>());
                }
                if (item.getProduct() != null) {
                    parentIdAndItemMap.get(root).add(item);
                }
            }
        } else {
            super.segregateParentAndChildItems();
        }
    }

    @Override
    protected void initializeProcessingEntity() {
        this.processingEntity = new PickProcessingEntity();
    }

    @Override
    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.pickOrderItems);
    }

    @Override
    protected Call<List<PickingOrderHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
        return serviceRequest.findPickingTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    protected void startOrdersViewAcitvity(List<PickingOrderHeader> orderHeaders) {
        Intent intent = new Intent(this, PickingOrdersViewActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(mContext.getResources().getString(R.string.ordersList), (Serializable) orderHeaders);
        intent.putExtras(args);
        this.startActivity(intent);
    }

    @Override
    protected void verifyBarcodeAndProceed(String barcode) {
        if (pickProcessingEntity.isSalesOrderPickingAndStarted() || pickProcessingEntity.isMaterialPickingAndStarted()) {
            // While the pallet scan dialog is active, the scan only fills the dialog's barcode
            // field and no item is matched.
            if (palletScanUtil != null && palletScanUtil.isEnablePalletScan()) {
                this.palletBarcodeViewInDialog.setText(barcode);
            } else {
                // A location match takes priority, and the product lookup is only tried when no
                // item sits at the scanned location.
                PickingOrderItem orderItem = processingEntity.checkForItemWithMatchingLocation(processingEntity.getOrderItems(), barcode, null);
                if (orderItem == null) {
                    orderItem = processingEntity.checkForMatchingProduct(barcode);
                }
                if (orderItem != null) {
                    // A matched item is processed only when the inherited enablePalletScan flag is
                    // off; otherwise the scan is silently ignored.
                    if (!this.enablePalletScan) {
                        this.processMatchedItem(orderItem);
                    }
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.itemNotMatched), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.verifyBarcodeAndProceed(barcode);
        }
    }

    @Override
    public void checkStatusAndAct(PickingOrderItem orderItem) {
        // valueOf throws IllegalArgumentException for a type string that has no constant. Enum
        // values other than IT and CN fall through the switch without any action.
        OrderItemFields.ItemType itemType = OrderItemFields.ItemType.valueOf(orderItem.getItemType());
        switch (itemType) {
            case IT:
                this.processArticle(orderItem);
                break;
            case CN:
                this.processContainer(orderItem, false);
                break;
        }
    }

    @Override
    protected void processArticle(PickingOrderItem orderItem) {
        // The alert only fires when both a product and a location are present and the location
        // lacks a barcode. An item with no location goes straight on.
        if (orderItem.getProduct() != null && orderItem.getLocation() != null && orderItem.getLocation().getBarcode() == null) {
            ComboDialog.renderAlertDialog(this, R.string.locationScan, R.string.noBarcodeLocation);
        } else {
            this.navigateToNextActivity(orderItem, true);
        }
    }

    @Override
    protected void processContainer(PickingOrderItem orderItem, boolean barcodeConfirmed) {
        // A container without a pallet barcode cannot be picked, whatever its location.
        if (orderItem.getContainer() != null && orderItem.getContainer().getContainerBarCode() != null) {
            if (orderItem.getLocation() != null && orderItem.getLocation().getBarcode() == null) {
                ComboDialog.renderAlertDialog(this, R.string.locationScan, R.string.noBarcodeLocation);
            } else {
                // The first pass goes through confirmation, which stores the pallet and may open
                // its child items. Only the second pass, with barcodeConfirmed true, moves on to
                // the next activity.
                if (!barcodeConfirmed) {
                    processBarcodeConfirmation(orderItem);
                } else {
                    this.navigateToNextActivity(orderItem, false);
                }
            }
        } else {
            ComboDialog.renderAlertDialog(this, R.string.palletScan, R.string.barcodeNotMappedPallet);
        }
    }

    private void processBarcodeConfirmation(PickingOrderItem orderItem) {
        // Records the pallet barcode via Utils before branching. PALLETCREATE handling in
        // onSuccess later compares against this stored value.
        Utils.setPalletDetails(orderItem.getContainer().getContainerBarCode(), mContext);
        if (displayPalletItems()) {
            callPalletItem(orderItem);
        } else {
            // Re-enters processContainer with confirmation set, so the same location checks run
            // again and then navigation happens.
            this.processContainer(orderItem, true);
        }
    }

    @Override
    protected void callPalletItem(PickingOrderItem orderItem) {
        // Children are looked up by the parent's item id in the segregated map. If the pallet has
        // no children recorded, the list passed on is null.
        startItemsActivity(headerID, orderNumber, (ArrayList<PickingOrderItem>) parentIdAndItemMap.get(orderItem.getItemId()), orderItem);
    }

    protected void startItemsActivity(String headerID, String orderNumber, ArrayList<PickingOrderItem> orderItems, PickingOrderItem parentItem) {
        // Opens another instance of this same activity, scoped to the pallet's children. The
        // string keys here must match the ones the base class reads from its extras.
        Intent intent = new Intent(mContext, PickingItemsViewActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("orderItems", orderItems);
        args.putSerializable("parentItem", parentItem);
        args.putString("subTitle", this.subTitle);
        intent.putExtras(args);
        intent.putExtra("headerID", headerID);
        intent.putExtra("orderNumber", orderNumber);
        this.startActivity(intent);
    }

    @Override
    public void setContainer(ContainerEntity containerEntity) {
        // Stores the pallet barcode via Utils as well as on the activity, so barcode comparisons
        // elsewhere see the chosen pallet.
        Utils.setPalletDetails(containerEntity.getContainerBarCode(), mContext);
        this.containerEntity = containerEntity;
    }

    @Override
    public void startNextActivity() {
        this.startNextActivity(this, this.processingEntity, OrderType.PICKING);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Picking;
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse type, Response response) {
        // Base handling runs first for every response type, and only then are the two
        // picking-specific types handled.
        super.onSuccess(type, response);
        switch (type) {
            case AUTOBLOCKED:
                // The body is unboxed as a Boolean. When it is true, the only way out of the
                // dialog is its OK button, which reloads the picking order list.
                if ((boolean) response.body()) {
                    ComboDialog.renderStandardDialog(this, null, null,
                            R.string.pickingOrderBlockedLive, R.string.okButton, null,
                            (d, b) -> {
                                ServerRequestUtil.getPickingOrdersList(serviceRequest, this, this);
                            }, null).show();
                }
                break;
            case PALLETCREATE:
              // If any item's container barcode equals the stored pallet barcode, the pallet
              // already belonged to the order. Otherwise it was newly created and added.
              if(this.orderItems.stream().anyMatch(item -> item.getContainer() != null && item.getContainer().getContainerBarCode() != null && item.getContainer().getContainerBarCode().equals(Utils.getPalletDetails(mContext).getPalletBarcode()))){
                  Toast.makeText(mContext, R.string.pallet_found_picking, Toast.LENGTH_SHORT).show();
              } else {
                  Toast.makeText(mContext, R.string.pallet_created_added_picking, Toast.LENGTH_SHORT).show();
              }
                break;
        }
    }

}

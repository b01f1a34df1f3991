package be.rennetra.combowarehouse.activities.shipping;

import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrderItemsViewActivity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.OrderItemFields;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Item list of one shipment. An article goes on to loading; a pallet first lists its children,
 * where the user scans them or skips to load the whole pallet. The default OrderProcessingEntity
 * carries the flow.
 */
public class ShippingItemsViewActivity extends OrderItemsViewActivity<ShippingHeader, ShippingItem> {
    /**
     * False only when the header sent along says that not all sales items are available.
     */
    private boolean areAllSalesItemsAvailable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A shipment whose sales items are not all available can't be loaded: the user is asked
        // to block it on the server. The answer (AUTOBLOCKED) takes the user back to the list.
        if (!areAllSalesItemsAvailable) {
            ComboDialog.renderStandardDialog(this, null, R.string.shipment_not_ready,
                    R.string.not_all_sales_items_available_shipment, R.string.okButton, R.string.cancelButton,
                    (d, b) -> {
                        showProgressDialog();
                        ServerRequestUtil.blockShippingOrderAsNotAllSalesItemsAvailable(serviceRequest, this, headerID);
                    }, null).show();
        }
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // Put by ShippingHeader.getIntentForItemsView; absent when the screen is reopened within
        // the flow.
        Object available = extras.get("areAllSalesItemsAvailable");
        areAllSalesItemsAvailable = !Boolean.FALSE.equals(available);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.orderDetails);
    }

    @Override
    protected Call<List<ShippingHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
        return serviceRequest.findShipmentTasksForMe(AndroidOrderParamter.factory());
    }

    @Override
    protected void startOrdersViewAcitvity(List<ShippingHeader> orderHeaders) {
        Intent intent = new Intent(this, ShippingOrdersViewActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(mContext.getResources().getString(R.string.ordersList), (Serializable) orderHeaders);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void checkStatusAndAct(ShippingItem orderItem) {
        OrderItemFields.ItemType itemType = OrderItemFields.ItemType.valueOf(orderItem.getItemType());
        switch (itemType) {
            case IT:
                processArticle(orderItem);
                break;
            case CN:
                processContainer(orderItem, false);
                break;
        }
    }

    @Override
    protected void processArticle(ShippingItem orderItem) {
        // The next screen scans the item's location, so a location without a barcode stops here.
        if (orderItem.getProduct() != null && orderItem.getLocation() != null && orderItem.getLocation().getBarcode() == null) {
            ComboDialog.renderAlertDialog(this, R.string.locationScan, R.string.noBarcodeLocation);
        } else {
            navigateToNextActivity(orderItem, true);
        }
    }

    /**
     * First pass (isParentItem false): a pallet with children lists them. Second pass (skip on the
     * children list) or a pallet without children: the pallet itself is loaded.
     */
    @Override
    protected void processContainer(ShippingItem orderItem, boolean isParentItem) {
        List<ShippingItem> children = parentIdAndItemMap.get(orderItem.getItemId());
        if (!isParentItem && children != null && !children.isEmpty()) {
            callPalletItem(orderItem);
        } else {
            navigateToNextActivity(orderItem, false);
        }
    }

    @Override
    protected void callPalletItem(ShippingItem orderItem) {
        List<ShippingItem> children = parentIdAndItemMap.get(orderItem.getItemId());
        startItemsActivity(headerID, orderNumber,
                children == null ? new ArrayList<>() : new ArrayList<>(children), orderItem);
    }

    /**
     * Opens another instance of this screen for the pallet's children.
     */
    protected void startItemsActivity(String headerID, String orderNumber, ArrayList<ShippingItem> orderItems, ShippingItem parentItem) {
        Intent intent = new Intent(mContext, ShippingItemsViewActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("orderItems", orderItems);
        args.putSerializable("parentItem", parentItem);
        args.putString("subTitle", subTitle);
        intent.putExtras(args);
        intent.putExtra("headerID", headerID);
        intent.putExtra("orderNumber", orderNumber);
        startActivity(intent);
    }

    @Override
    public void startNextActivity() {
        startNextActivity(this, processingEntity, OrderType.SHIPPING);
    }

    @Override
    public BusinessEntityType getEntityType() {
        return BusinessEntityType.Shipping;
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse type, Response response) {
        super.onSuccess(type, response);
        switch (type) {
            case AUTOBLOCKED:
                // The shipment is blocked; the reloaded list opens the shipment list screen.
                showProgressDialog();
                ServerRequestUtil.getShippingOrdersList(serviceRequest, this, this);
                break;
        }
    }
}

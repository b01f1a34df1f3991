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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Item list of one shipment. An article goes on to loading; a pallet first lists its children,
 * where the user scans them or skips to load the whole pallet. The default OrderProcessingEntity
 * carries the flow.
 */
public class ShippingItemsViewActivity extends OrderItemsViewActivity<ShippingHeader, ShippingItem> {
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
}

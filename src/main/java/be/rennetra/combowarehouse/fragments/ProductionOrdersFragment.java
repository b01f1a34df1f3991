/*
 * Specialises the orders-list fragment for production orders and their steps, sending server
 * requests through ServerRequestUtil and handling three tagged results in onSuccess. Tapping an
 * order whose step materials are not all picked first offers to process the linked picking order.
 * Confirming fetches that order by barcode, and the PICKING_BARCODE result opens the picking
 * orders screen with it alone. Otherwise selection follows the base flow: startItemsActivity
 * fetches the full header, and the PRODUCTIONORDER result filters its steps by the subclass's tab.
 * Refresh fetches the processing list and opens the production orders screen when that list is not
 * empty.
 */
package be.rennetra.combowarehouse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.activities.production.ProductionOrdersView;
import be.rennetra.combowarehouse.adapters.ProductionOrdersViewAdapter;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ProductionOrdersFragment extends OrdersViewFragment<ProductionOrderHeader, ProductionOrderStep> {
    private final static String TAG = ProductionOrdersFragment.class.getSimpleName();

    @Override
    protected Call<List<ProductionOrderHeader>> fetchOrdersUsingServiceRequest(
            ServiceRequest serviceRequest, boolean isOrdersFetchedForTheFirstTime) {
        return serviceRequest
                .findProductionOrdersForMe(initializeParameterToFetchOrders(isOrdersFetchedForTheFirstTime));
    }

    @Override
    protected abstract StatusReference getCurrentStatusTab();

    @Override
    protected String getMessageForNoOrdersFetched(boolean isOrdersFetchedForTheFirstTime) {
        if (!isOrdersFetchedForTheFirstTime) {
            return mContext.getResources().getString(R.string.noProductionOrders);
        } else {
            // As in the other order fragments, the true-flag branch formats noMoreOrders with
            // getCurrentStatusTab().toString(), so the tab must be non-null there.
            return mContext.getResources().getString(R.string.noMoreOrders, getCurrentStatusTab().toString());
        }
    }

    @Override
    protected String getMessageForOrderRetrievalFailure() {
        return mContext.getResources().getString(R.string.productionDataFetchError);
    }

    @Override
    protected Call<String> callChangeStatusOfOrder(ProductionOrderHeader selectedOrderHeader,
                                                   String processingStatus) {
        // Sends the header id, the requested processing status and the team; the returned Call is
        // built but not executed here.
        return serviceRequest.assignProductionOrder(selectedOrderHeader.getHeaderId(), processingStatus,
                selectedOrderHeader.getTeam());

    }

    @Override
    public void onItemClick(ProductionOrderHeader item) {
        // Only orders whose step materials are all picked go straight to the base click handling.
        // Otherwise a dialog asks to process picking first, and its cancel button has no listener.
        if (item.isAreAllStepItemsPicked()) {
            super.onItemClick(item);
        } else {
            // Confirming requests the picking order by the order's material picking barcode; the
            // reply arrives in onSuccess tagged PICKING_BARCODE.
            ComboDialog.renderStandardDialog(mContext, null, null, R.string.process_picking,
                    R.string.okButton, R.string.cancelButton, (dialog, which) -> {
                        // Ok button
                        ServerRequestUtil.getPickingOrderByBarcode(serviceRequest, this, item.getMaterialPickingBarcode());
                    }
                    , null).show();
        }
    }

    @Override
    protected void setOrderItemsRecyclerView() {
        orderItemsRecyclerView = (RecyclerView) itemsListView.findViewById(R.id.itemsRecyclerView);
        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // ProductionOrdersViewAdapter displays ordersViewList, the list that each subclass's
        // segregateOrdersByTabList refills.
        ordersViewAdapter = new ProductionOrdersViewAdapter(getmContext(), ordersViewList, this);
        orderItemsRecyclerView.setAdapter(ordersViewAdapter);
    }

    @Override
    public void startItemsActivity(ProductionOrderHeader selectedOrderHeader) {
        // The full header is fetched by id, and its reply is handled under PRODUCTIONORDER.
        ServerRequestUtil.getProductionHeader(serviceRequest, this, selectedOrderHeader.getHeaderId());
    }

    @Override
    public void refreshOrdersList() {
        // Unlike the picking refresh, no context is passed here; the reply comes back tagged
        // PRODUDCTIONORDERPROCESSING.
        ServerRequestUtil.productionOrderProcessing(this.serviceRequest, this);
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse tag, Response response) {
        switch (tag) {
            case PRODUCTIONORDER:
                try {
                    ProductionOrderHeader productionOrderHeader = (ProductionOrderHeader) response.body();
                    // Steps are filtered by the subclass's tab, for example started on the
                    // assigned tab or open on the open tab, before going to the items view along
                    // with barcodeValuePair.
                    ArrayList<ProductionOrderStep> itemsList = getOrderItemsByStatus(productionOrderHeader);
                    Intent intent1 = productionOrderHeader.getIntentForItemsView(mContext, barcodeValuePair,
                            itemsList);
                    startActivity(intent1);
                } catch (Exception e) {
                    // Any exception while building or starting the items view is logged and an
                    // error toast is shown; no screen opens.
                    Log.d(TAG, "Could not open production order", e);
                    Toast.makeText(getmContext(), R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                }
                break;
            case PRODUDCTIONORDERPROCESSING:
                List<ProductionOrderHeader> productionOrders = (List<ProductionOrderHeader>) response.body();

                // A null or empty list closes the progress dialog and shows a toast instead of
                // navigating.
                if (productionOrders != null && !productionOrders.isEmpty()) {
                    Intent intent = new Intent(getmContext(), ProductionOrdersView.class);
                    Bundle bundle = new Bundle();
                    // The whole list is passed as a Serializable extra under the ordersList key.
                    bundle.putSerializable(getResources().getString(R.string.ordersList),
                            (Serializable) productionOrders);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    hideProgressDialog();
                    Toast.makeText(getmContext(), R.string.noProductionOrders,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case PICKING_BARCODE:
                PickingOrderHeader pickingOrder = (PickingOrderHeader) response.body();
                if (pickingOrder != null) {
                    // The single order is wrapped in a list so that the picking orders screen
                    // receives the same ordersList extra shape as after a normal picking refresh.
                    List<PickingOrderHeader> orderHeaderList = new ArrayList<>();
                    orderHeaderList.add(pickingOrder);
                    Intent intent = new Intent(mContext, PickingOrdersViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(getResources().getString(R.string.ordersList),
                            (Serializable) orderHeaderList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    // A null body means no picking order matched the barcode, and only a toast is
                    // shown.
                    Toast.makeText(getmContext(), R.string.noPickingOrderWithScannedBarcode,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

/*
 * Specialises the orders-list fragment for production batches, whose lists hold batches instead of
 * orders with items. Fetching uses the batch-task service call and a batch-specific adapter, and
 * the status-change call returns null. Selecting a batch opens its items view straight from the
 * batch barcode, with no further server request. Refresh runs its own enqueued call and opens the
 * batch tasks screen, without passing the list, whenever at least one batch task comes back.
 */
package be.rennetra.combowarehouse.fragments;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.productionbatch.ProductionBatchTasksView;
import be.rennetra.combowarehouse.adapters.ProductionBatchViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ProductionBatchOrdersFragment extends OrdersViewFragment<ProductionOrderBatch, OrderItem> {
    private final static String TAG = "ProductionOrdersFragment";

    @Override
    protected Call<List<ProductionOrderBatch>> fetchOrdersUsingServiceRequest(
            ServiceRequest serviceRequest, boolean isOrdersFetchedForTheFirstTime) {
        // The request parameters come from initializeParameterToFetchOrders in the base class,
        // built from the first-fetch flag.
        return serviceRequest
                .findProductionBatchTasksForMe(initializeParameterToFetchOrders(isOrdersFetchedForTheFirstTime));
    }

    @Override
    protected String getMessageForNoOrdersFetched(boolean isOrdersFetchedForTheFirstTime) {
        // A true flag formats noMoreOrders with the tab's toString, so the subclass's
        // getCurrentStatusTab() must not return null in that case.
        if (!isOrdersFetchedForTheFirstTime) {
            return mContext.getResources().getString(R.string.noProductionOrders);
        } else {
            return mContext.getResources().getString(R.string.noMoreOrders, getCurrentStatusTab().toString());
        }
    }

    @Override
    protected String getMessageForOrderRetrievalFailure() {
        return mContext.getResources().getString(R.string.productionBatchDataFetchError);
    }

    @Override
    protected void setOrderItemsRecyclerView() {
        orderItemsRecyclerView = (RecyclerView) itemsListView.findViewById(R.id.itemsRecyclerView);
        // setHasFixedSize tells the RecyclerView that adapter content changes do not change its
        // own size, which spares extra layout passes.
        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given ordersViewList, the list that segregateOrdersByTabList fills,
        // together with this fragment.
        ordersViewAdapter = new ProductionBatchViewAdapter(getmContext(), ordersViewList, this);
        orderItemsRecyclerView.setAdapter(ordersViewAdapter);
    }

    @Override
    protected Call<String> callChangeStatusOfOrder(ProductionOrderBatch selectedOrderHeader,
                                                   String processingStatus) {
        // Batches have no status change call
        return null;
    }

    @Override
    public void startItemsActivity(ProductionOrderBatch selectedOrderHeader) {
        // The items view is keyed by the batch barcode mapped to ProductionBatch. No item list is
        // passed, so getOrderItemsByStatus plays no part here.
        HashMap<String, ProcessingFrom> barcodeProcessingFrom = new HashMap<>();
        barcodeProcessingFrom.put(selectedOrderHeader.getBarcode(), ProcessingFrom.ProductionBatch);
        Intent intent = selectedOrderHeader.getIntentForItemsView(mContext, barcodeProcessingFrom, null);
        startActivity(intent);
    }

    @Override
    public void refreshOrdersList() {
        // The flag is false, so the parameters are those of a non-initial fetch.
        Call<List<ProductionOrderBatch>> getProductionBatchListCall = fetchOrdersUsingServiceRequest(serviceRequest,
                false);
        showProgressDialog();
        // CallbackWithRetry is the callback base class; onFailure below calls its super before
        // closing the dialog.
        getProductionBatchListCall.enqueue(new CallbackWithRetry<List<ProductionOrderBatch>>() {
            @Override
            public void onResponse(Call<List<ProductionOrderBatch>> call,
                                   Response<List<ProductionOrderBatch>> response) {
                if (response.isSuccessful()) {
                    hideProgressDialog();

                    List<ProductionOrderBatch> productionBatchTasks = response.body();

                    if (productionBatchTasks != null && !productionBatchTasks.isEmpty()) {
                        // The fetched list only decides whether to navigate;
                        // ProductionBatchTasksView is started with no extras.
                        Intent intent = new Intent(getmContext(), ProductionBatchTasksView.class);
                        startActivity(intent);

                    } else {
                        hideProgressDialog();
                        Toast.makeText(getmContext(), R.string.noProductionBatchTasks,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A response outside the 2xx range closes the dialog, shows the fetch-error
                    // toast and logs an error.
                    hideProgressDialog();
                    Toast.makeText(getmContext(), R.string.productionBatchDataFetchError,
                            Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Error in getting the production batch list");
                }
            }

            @Override
            public void onFailure(Call<List<ProductionOrderBatch>> call, Throwable t) {
                super.onFailure(call, t);
                hideProgressDialog();
                // The throwable's message is shown as is, and String.valueOf turns a null message
                // into the text "null" for the log.
                Toast.makeText(getmContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }
}

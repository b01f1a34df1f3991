/*
 * Drives order navigation against the backend: it fetches the order list, fetches one order's
 * items, and opens the screen that fits the result. Implementers supply the Retrofit calls, the
 * two target activity classes and the old status. getOrderItems either hands the items to
 * startItemsViewAcitivity or falls back to a sales-linked, production-batch-linked or plain order
 * list. Those lists end in an overview activity or the home page. Each fetch shows the activity's
 * progress dialog before enqueuing and hides it in every callback branch, and the callbacks run
 * asynchronously after the calling method has returned.
 */
package be.rennetra.combowarehouse.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.activities.productionbatch.OrdersInProductionBatchViewActivity;
import be.rennetra.combowarehouse.activities.sales.SalesOverviewActivity;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

public interface OrdersRefresh<T extends OrderHeader, I extends OrderItem> {

    /**
     * startItemsViewAcitivity calls getState() on this result whenever neither the sales nor the
     * batch flag is set, so it must be non-null on that path.
     */
    StatusEntity getOldStatus();

    void setOldStatus();

    /**
     * Interface which exposes methods for refreshing the listing of orders and starting the items activity
     */
    interface RefreshList<T extends OrderHeader> {
        void refreshOrdersList();

        void startItemsActivity(T header);
    }

    /**
     * Call the backend webservices to get the list of orders
     *
     * @param request : ServiceRequest
     * @return : List of order of type T
     */
    Call<List<T>> fetchOrdersUsingServiceRequest(ServiceRequest request);

    /**
     * Returns one header whose getOrderItems() carries the items. getOrderItems unwraps that list
     * instead of receiving items directly.
     */
    Call<T> getItemsForAndroid(String headerID, ServiceRequest serviceRequest);

    /**
     * Common logic to start the view activity which renders orders
     *
     * @param mActivity : activity through which the view activity is started
     * @param orders    : orders list to be rendered on the new activity
     */
    default void startOrdersViewActivity(ComboActivity<T, I> mActivity, List<T> orders) {

        // Pallet details are cleared on every route into the orders view that goes through this
        // method.
        Utils.clearPalletDetails(mActivity);

        Intent intent = new Intent(mActivity, getOrdersViewClass());
        Bundle orderBundle = new Bundle();
        // The key is read from the string resource R.string.ordersList, the same key
        // startSalesOrdersViewActivity uses, so receivers must read it through that resource. The
        // cast needs the runtime list to be Serializable, otherwise a ClassCastException is thrown
        // here.
        orderBundle.putSerializable(mActivity.getResources().getString(R.string.ordersList), (Serializable) orders);
        intent.putExtras(orderBundle);
        mActivity.startActivity(intent);
    }

    /**
     * Common logic to start the activity which renders items
     *
     * @param mActivity      : Activity through which its started
     * @param header         : The order, passed on under "orderHeader"
     * @param newItemsList   : List of items of the order
     * @param payload        : Processing data of the order
     * @param serviceRequest : Service referring to the backend
     */
    default void startItemsViewAcitivity(ComboActivity<T, I> mActivity, T header, List<I> newItemsList, OrderProcessingEntity payload, ServiceRequest serviceRequest) {

        // The full item list goes to the activity before the status branches below read its
        // assigned, ready and open lists.
        mActivity.segregateItems(newItemsList);
        Intent intent = new Intent(mActivity, getItemsViewClass());
        Bundle bundle = new Bundle();
        // Put into the bundle first. On the branches that refetch and return early, this bundle
        // and intent are simply dropped.
        bundle.putSerializable("barcodeValuePair", payload.getBarcodeValuePair());

        Boolean salesProcess = payload.isSalesProcess();
        boolean batchProcess = payload.isBatchProcess();
        String barcodeFromValuePair = payload.getBarcodeFromValuePair();

        // Sales and batch flows pass every item and never consult the old status.
        if (salesProcess || batchProcess) {
            bundle.putSerializable("orderItems", (Serializable) newItemsList);
        } else {

            // Picks a sub-list by old state: started uses the assigned list, in progress the ready
            // list, any other non-open state all items, and open the open list. An empty sub-list
            // causes a refetch and a return without starting the items view. For example, in
            // progress with an empty ready list and no flags set calls getOrdersList.
            StatusEntity oldStatus = getOldStatus();

            // The order of checks matters: started is tested before in-progress, and "not open" is
            // only reached after both have failed.
            if (oldStatus.getState().isStarted()) {

                // The refetch here has no batch branch, unlike the in-progress and open cases.
                if (mActivity.getAssignedItemsList() == null || mActivity.getAssignedItemsList().isEmpty()) {
                    if (salesProcess) {
                        getSalesLinkedOrdersList(mActivity, serviceRequest, barcodeFromValuePair);
                        return;
                    } else {
                        getOrdersList(mActivity, serviceRequest);
                        return;
                    }
                } else {
                    bundle.putSerializable("orderItems", mActivity.getAssignedItemsList());
                }


            } else if (oldStatus.getState().isInProgress()) {
                // order items with IN_PROGRESS status
                if (mActivity.getReadyItemsList() == null || mActivity.getReadyItemsList().isEmpty()) {
                    if (salesProcess) {
                        getSalesLinkedOrdersList(mActivity, serviceRequest, barcodeFromValuePair);
                    } else if (batchProcess) {
                        getProductionBatchLinkedOrdersList(mActivity, serviceRequest, barcodeFromValuePair);
                    } else {
                        getOrdersList(mActivity, serviceRequest);
                    }
                    return;
                } else {
                    bundle.putSerializable("orderItems", mActivity.getReadyItemsList());
                }

            } else if (!oldStatus.getState().isOpen()) {
                // === any other status: all items are passed
                bundle.putSerializable("orderItems", (Serializable) newItemsList);
            } else {

                // === OPEN status
                if (mActivity.getOpenItemsList() == null || mActivity.getOpenItemsList().isEmpty()) {
                    if (salesProcess) {
                        getSalesLinkedOrdersList(mActivity, serviceRequest, barcodeFromValuePair);
                    } else if (batchProcess) {
                        getProductionBatchLinkedOrdersList(mActivity, serviceRequest, barcodeFromValuePair);
                    } else {
                        getOrdersList(mActivity, serviceRequest);
                    }
                    return;
                } else {
                    bundle.putSerializable("orderItems", mActivity.getOpenItemsList());
                }
            }
        }

        intent.putExtras(bundle);
        // The header is added as its own extra after the bundle. headerID and orderNumber are
        // taken from the payload, not from the header.
        intent.putExtra("orderHeader", (Serializable) header);
        intent.putExtra("headerID", payload.getHeaderID());
        intent.putExtra("orderNumber", payload.getOrderNumber());
        intent.putExtra("navigationFrom", "fromSummaryPage");
        mActivity.startActivity(intent);
    }

    /**
     * The activity that startOrdersViewActivity opens with the order list.
     */
    Class<?> getOrdersViewClass();

    /**
     * The activity that startItemsViewAcitivity opens with the chosen items.
     */
    Class<?> getItemsViewClass();

    /**
     * MEthod to get the list of orders from the backend (listing of orders)
     *
     * @param mActivity      : Activity which invokes the method
     * @param serviceRequest : Service referring to backend (Rest API)
     */
    default void getOrdersList(ComboActivity mActivity, ServiceRequest serviceRequest) {

        // The Call is built before the dialog is shown. enqueue only schedules it, so this method
        // returns before any callback runs.
        Call<List<T>> fetchOrders = fetchOrdersUsingServiceRequest(serviceRequest);
        mActivity.showProgressDialog();
        final String TAG = mActivity.getClass().getSimpleName();

        fetchOrders.enqueue(new CallbackWithRetry<List<T>>() {

            @Override
            public void onResponse(Call<List<T>> call, Response<List<T>> response) {

                if (response.isSuccessful()) {

                    mActivity.hideProgressDialog();
                    List<T> orders = response.body();

                    // A null or empty body goes to the home page, and so do a non-2xx status and a
                    // failure. This method therefore ends on either the orders view or the home
                    // page.
                    if (orders == null || orders.isEmpty()) {

                        mActivity.hideProgressDialog();
                        Log.d(TAG, "No orders assigned to user,hence redirecting to the home screen");

                        Intent intent = new Intent(mActivity, MainHomePage.class);
                        mActivity.startActivity(intent);

                    } else {
                        startOrdersViewActivity(mActivity, orders);
                    }

                } else {
                    mActivity.hideProgressDialog();
                    Log.d(TAG, "No orders assigned to user,hence redirecting to the home screen");
                    Intent intent = new Intent(mActivity, MainHomePage.class);
                    mActivity.startActivity(intent);
                }

            }

            @Override
            public void onFailure(Call<List<T>> call, Throwable t) {

                mActivity.hideProgressDialog();
                Intent intent = new Intent(mActivity, MainHomePage.class);
                Log.d(TAG, "Error retrieving the order list ,hence redirecting to the home screen");
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * generic logic to call the backend for retrieving the associated list of items for one order
     *
     * @param mActivity      : Activity from which it is called
     * @param serviceRequest : Service referring to the backend
     * @param headerID       : Header id of the order
     * @param processingEntity: Some extra data , which may be needed for further/other pocesingEntity
     */

    default void getOrderItems(ComboActivity mActivity, ServiceRequest serviceRequest, String headerID, OrderProcessingEntity processingEntity) {

        mActivity.showProgressDialog();
        final String TAG = mActivity.getClass().getSimpleName();

        Call<T> orderItems = getItemsForAndroid(headerID, serviceRequest);

        orderItems.enqueue(new CallbackWithRetry<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {

                    mActivity.hideProgressDialog();
                    T header = response.body();

                    // These defaults apply when processingEntity is null, so an empty result then
                    // falls back to the plain order list.
                    boolean salesProcess = false;
                    boolean batchProcess = false;
                    String barcodeFromValuePair = null;

                    if (processingEntity != null) {
                        salesProcess = processingEntity.isSalesProcess();
                        batchProcess = processingEntity.isBatchProcess();
                        barcodeFromValuePair = processingEntity.getBarcodeFromValuePair();
                    }

                    List<I> items = null;

                    if (header != null) {

                        // Picking headers have their items split by isLinkedToProductionBatch: the
                        // batch flow keeps only the linked items, every other flow only the
                        // unlinked ones. For example, three items with one linked give one item
                        // for batch and two otherwise.
                        if (header instanceof PickingOrderHeader) {

                            List orderItems = header.getOrderItems();

                            if (processingEntity.isBatchProcess()) {
                                items = (List<I>) orderItems.stream().filter(i -> ((PickingOrderItem) i).isLinkedToProductionBatch())
                                        .collect(Collectors.toList());
                            } else {
                                items = (List<I>) orderItems.stream().filter(i -> !((PickingOrderItem) i).isLinkedToProductionBatch())
                                        .collect(Collectors.toList());
                            }

                        } else {
                            // Other header types pass all their items unfiltered through an
                            // unchecked cast.
                            items = (List<I>) header.getOrderItems();
                        }
                    }

                    // Also reached when filtering removed every item. The fallback gives the sales
                    // flag precedence over the batch flag, as in startItemsViewAcitivity.
                    if (items == null || items.isEmpty()) {

                        mActivity.hideProgressDialog();
                        Log.d(TAG, "No items associated with header id,checking if orders assigned to user");
                        if (salesProcess) {
                            getSalesLinkedOrdersList(mActivity, serviceRequest, barcodeFromValuePair);
                        } else if (batchProcess) {
                            getProductionBatchLinkedOrdersList(mActivity, serviceRequest, barcodeFromValuePair);
                        } else {
                            getOrdersList(mActivity, serviceRequest);
                        }

                    } else {

                        // The processing entity is passed on as the payload, from which
                        // startItemsViewAcitivity reads the flags, barcode pair, header id and
                        // order number.
                        startItemsViewAcitivity(mActivity, header, items, processingEntity, serviceRequest);

                    }
                } else {

                    // A non-2xx status always falls back to the plain order list, whatever the
                    // sales or batch flags are.
                    mActivity.hideProgressDialog();
                    Log.d(TAG, "No items associated with header id,checking if orders assigned to user");
                    getOrdersList(mActivity, serviceRequest);
                }

            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                mActivity.hideProgressDialog();
                Log.d(TAG, "Error retrieving the items associated with the header id " + headerID + " list ,hence redirecting to the orders list");
                // A transport failure also returns to the plain order list, so the user lands back
                // on the listing or the home page.
                getOrdersList(mActivity, serviceRequest);
            }
        });


    }

    /**
     * common logic to be executed for retrieving sales_order linked orders list
     *
     * @param mActivity      : Activity that calls the method
     * @param serviceRequest : Service referring to the backend
     * @param barcode        : Barcode of the sales order
     */
    default void getSalesLinkedOrdersList(ComboActivity mActivity, ServiceRequest serviceRequest, String barcode) {

        mActivity.showProgressDialog();
        final String TAG = mActivity.getClass().getSimpleName();

        // The response maps a string key to header lists, and startSalesOrdersViewActivity reads
        // its first entry.
        Call<HashMap<String, List<OrderHeader>>> fetchSalesLinkedOrders = serviceRequest.getSalesLinkedOrders(barcode);

        fetchSalesLinkedOrders.enqueue(new CallbackWithRetry<HashMap<String, List<OrderHeader>>>() {
            @Override
            public void onResponse(Call<HashMap<String, List<OrderHeader>>> call, Response<HashMap<String, List<OrderHeader>>> response) {

                if (response.isSuccessful()) {

                    mActivity.hideProgressDialog();
                    HashMap<String, List<OrderHeader>> ordersList = response.body();

                    // A null or empty map goes to the home page. A non-2xx status below only shows
                    // a toast and leaves the user on the current screen.
                    if (ordersList == null || ordersList.isEmpty()) {

                        mActivity.hideProgressDialog();
                        Intent intent = new Intent(mActivity, MainHomePage.class);
                        mActivity.startActivity(intent);

                    } else {
                        startSalesOrdersViewActivity(mActivity, ordersList);
                    }

                } else {
                    mActivity.hideProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dataFetchError), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<HashMap<String, List<OrderHeader>>> call, Throwable t) {
                mActivity.hideProgressDialog();
                // The dialog is hidden before the base failure handling runs, then the throwable's
                // message is shown.
                super.onFailure(call, t);
                Toast.makeText(mActivity, t.getMessage(), Toast.LENGTH_SHORT).show();
                // String.valueOf turns a null message into the text "null", because Log.e rejects
                // a null message.
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Follows the same flow as the sales variant, but for a single production batch looked up by
     * barcode. A null body goes to the home page, and a non-2xx status shows the batch-specific
     * error toast.
     */
    default void getProductionBatchLinkedOrdersList(ComboActivity mActivity, ServiceRequest serviceRequest, String barcode) {
        mActivity.showProgressDialog();
        final String TAG = mActivity.getClass().getSimpleName();

        Call<ProductionOrderBatch> fetchBatch = serviceRequest.getProductionBatchByBarcodeAndroid(barcode);

        fetchBatch.enqueue(new CallbackWithRetry<ProductionOrderBatch>() {
            @Override
            public void onResponse(Call<ProductionOrderBatch> call, Response<ProductionOrderBatch> response) {

                if (response.isSuccessful()) {

                    mActivity.hideProgressDialog();
                    ProductionOrderBatch ordersList = response.body();

                    if (ordersList == null) {

                        mActivity.hideProgressDialog();
                        Intent intent = new Intent(mActivity, MainHomePage.class);
                        mActivity.startActivity(intent);

                    } else {
                        // Hands over the whole batch object rather than a list of headers.
                        startOrdersInProductionBatchViewActivity(mActivity, ordersList);
                    }

                } else {
                    mActivity.hideProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.productionBatchDataFetchError), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ProductionOrderBatch> call, Throwable t) {
                mActivity.hideProgressDialog();
                super.onFailure(call, t);
                Toast.makeText(mActivity, t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Declares its own T, independent of the interface's T. Only the first map entry is used:
     * {"B1": [o1, o2]} opens SalesOverviewActivity with [o1, o2] and passes barcodeValuePair
     * {"B1": SalesOrder}. An empty map would make next() throw, which getSalesLinkedOrdersList
     * avoids by checking first.
     */
    default <T extends OrderHeader> void startSalesOrdersViewActivity(ComboActivity activity, HashMap<String, List<T>> ordersList) {

        List<T> orders = ordersList.values().iterator().next();

        // An entry whose list is null or empty goes to the home page instead of the sales
        // overview.
        if (orders != null && !orders.isEmpty()) {

            Intent intent = new Intent(activity, SalesOverviewActivity.class);
            Bundle orderBundle = new Bundle();
            orderBundle.putSerializable(activity.getResources().getString(R.string.ordersList), (Serializable) orders);

            HashMap<String, ProcessingFrom> uiConfig = new HashMap<>();
            // This is the same entry as the list taken above, because a HashMap's keySet and
            // values iterate in the same order. The key is passed under "barcodeValuePair" with
            // the value SalesOrder.
            uiConfig.put(ordersList.keySet().iterator().next(), ProcessingFrom.SalesOrder);
            orderBundle.putSerializable("barcodeValuePair", uiConfig);

            intent.putExtras(orderBundle);
            activity.startActivity(intent);

        } else {
            activity.startActivity(new Intent(activity, MainHomePage.class));
        }
    }

    /**
     * A null batch goes to the home page. getProductionBatchLinkedOrdersList already checks for
     * null, so that branch matters only for other callers.
     */
    default <T extends OrderHeader> void startOrdersInProductionBatchViewActivity(ComboActivity activity, ProductionOrderBatch productionOrderBatch) {

        if (productionOrderBatch != null) {

            Intent intent = new Intent(activity, OrdersInProductionBatchViewActivity.class);
            Bundle orderBundle = new Bundle();
            // putSerializable takes a Serializable, so ProductionOrderBatch must implement it for
            // this call to compile.
            orderBundle.putSerializable("productionOrderBatch", productionOrderBatch);

            HashMap<String, ProcessingFrom> uiConfig = new HashMap<>();
            // The key "barcodeValuePair" is the same one the sales path uses, here with the value
            // ProductionBatch.
            uiConfig.put(productionOrderBatch.getBarcode(), ProcessingFrom.ProductionBatch);
            orderBundle.putSerializable("barcodeValuePair", uiConfig);

            intent.putExtras(orderBundle);
            activity.startActivity(intent);

        } else {
            activity.startActivity(new Intent(activity, MainHomePage.class));
        }
    }

}

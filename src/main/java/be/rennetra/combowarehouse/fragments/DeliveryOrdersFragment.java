/*
 * Base for the delivery order tabs: it plugs the delivery service calls and messages into the
 * generic order view and handles two server replies. Fetching and status changes go straight to
 * the service request. Opening an order and refreshing the list go through ServerRequestUtil with
 * this fragment as callback, so that work finishes in onSuccess. Subclasses choose the tab status,
 * the argument list and which items of an order are used.
 */
package be.rennetra.combowarehouse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.delivery.DeliveryOrdersViewActivity;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class DeliveryOrdersFragment extends OrdersViewFragment<DeliveryHeader, DeliveryItem> {

    private static final String TAG = DeliveryOrdersFragment.class.getSimpleName();

    @Override
    protected Call<List<DeliveryHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest, boolean isMorePageRequired) {
        return serviceRequest.findDeliveryTasksForMe(initializeParameterToFetchOrders(isMorePageRequired));
    }

    @Override
    protected String getMessageForNoOrdersFetched(boolean hasAlreadyFetchedOrdersOnce) {
        // Before any fetch has succeeded, the message says there are no delivery orders;
        // afterwards it says there are no more, formatted with the tab status name, for example
        // started.
        if (!hasAlreadyFetchedOrdersOnce)
            return mContext.getResources().getString(R.string.noDeliveryOrders);
        return mContext.getResources().getString(R.string.noMoreOrders, getCurrentStatusTab().toString());
    }

    @Override
    protected String getMessageForOrderRetrievalFailure() {
        return mContext.getResources().getString(R.string.errorTryAgain);
    }

    @Override
    protected Call<String> callChangeStatusOfOrder(DeliveryHeader deliveryOrder, String newstatus) {
        // Sends the header id, the new status and the order's team; the Call is only built here,
        // and running it is left to the caller.
        return serviceRequest.assignDeliveryOrder(deliveryOrder.getHeaderId(), newstatus, deliveryOrder.getTeam());
    }

    @Override
    public void startItemsActivity(DeliveryHeader deliveryHeader) {
        // Opens nothing yet: it asks the server for the header again, and the reply arrives in
        // onSuccess as DELIVERYORDER.
        ServerRequestUtil.getDeliveryHeader(serviceRequest, this, deliveryHeader.getHeaderId());
    }

    public void startImageUploadActivity(DeliveryHeader deliveryHeader) {
        // The subclass chooses the items, so the open tab sends started items while assignment is
        // under process and open items otherwise.
        ArrayList<DeliveryItem> starteditems = getOrderItemsByStatus(deliveryHeader);
        Intent i = deliveryHeader.getIntentForImageUploadActivity(mContext, starteditems);
        startActivity(i);
    }

    @Override
    public void refreshOrdersList() {
        ServerRequestUtil.getDeliveryOrdersList(serviceRequest, this, mContext);
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse requestType, Response pResponse) {
        // The parent's handling runs first for every reply; this switch adds work only for the two
        // delivery reply types.
        super.onSuccess(requestType, pResponse);
        switch (requestType) {
            case DELIVERYORDER:
                // Any exception here, including one from a null body, is logged and an error
                // toast is shown; nothing is opened.
                try {
                    DeliveryHeader deliveryHeader = (DeliveryHeader) pResponse.body();
                    // Only an editable order continues to image upload; otherwise an alert is
                    // shown, built from the assignOrder and assignOrderToProceed strings.
                    if (deliveryHeader.isOrderEditable()) {
                        startImageUploadActivity(deliveryHeader);
                    } else {
                        ComboDialog.renderAlertDialog(mContext, R.string.assignOrder, R.string.assignOrderToProceed);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Could not open delivery order", e);
                    Toast.makeText(mContext, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                }
                break;
            case DELIVERYORDERLIST:
                List<DeliveryHeader> orderList = (List<DeliveryHeader>) pResponse.body();
                // A null or empty list hides the progress dialog and shows a toast. A non-empty
                // list opens the delivery orders screen with the list under the ordersList key.
                if (orderList == null || orderList.isEmpty()) {
                    hideProgressDialog();
                    Toast.makeText(getmContext(), R.string.noDeliveryOrders, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getmContext(), DeliveryOrdersViewActivity.class);
                    Bundle args = new Bundle();
                    // This cast succeeds only if the runtime list object implements Serializable.
                    args.putSerializable(getResources().getString(R.string.ordersList), (Serializable) orderList);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                break;
        }
    }

}

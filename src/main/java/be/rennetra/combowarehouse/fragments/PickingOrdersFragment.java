/*
 * Specialises the generic orders-list fragment for picking orders. It supplies the service calls
 * that fetch the user's picking tasks and assign one, and the messages for empty or failed
 * fetches. It also handles the two asynchronous results that ServerRequestUtil delivers back
 * through onSuccess. Opening an order takes two steps: startItemsActivity asks the server for the
 * full header, then the PICKINGORDER result filters its items by the subclass's status tab and
 * launches the items screen. Refreshing requests the full list and, on a PICKINGORDERLIST result,
 * opens the picking orders activity with that list.
 */
package be.rennetra.combowarehouse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.picking.PickingOrdersViewActivity;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PickingOrdersFragment extends OrdersViewFragment<PickingOrderHeader, PickingOrderItem> {
   private final static String TAG = PickingOrdersFragment.class.getSimpleName();

   @Override
   protected Call<List<PickingOrderHeader>> fetchOrdersUsingServiceRequest(
         ServiceRequest serviceRequest, boolean isOrdersFetchedForTheFirstTime) {
      // The request parameters come from the base class's initializeParameterToFetchOrders, which
      // receives the first-fetch flag unchanged.
      return serviceRequest.findPickingTasksForMe(initializeParameterToFetchOrders(isOrdersFetchedForTheFirstTime));
   }

   @Override
   protected abstract StatusReference getCurrentStatusTab();

   @Override
   protected String getMessageForNoOrdersFetched(boolean isOrdersFetchedForTheFirstTime) {
      // A false flag yields the generic no-picking-orders text, while a true flag fills the
      // noMoreOrders format with the tab's toString, so that branch needs a non-null
      // getCurrentStatusTab().
      if (!isOrdersFetchedForTheFirstTime) {
         return mContext.getResources().getString(R.string.noPickingOrders);
      } else {
         return mContext.getResources().getString(R.string.noMoreOrders, getCurrentStatusTab().toString());
      }
   }

   @Override
   protected String getMessageForOrderRetrievalFailure() {
      return mContext.getResources().getString(R.string.pickingDataFetchError);
   }

   @Override
   protected Call<String> callChangeStatusOfOrder(PickingOrderHeader selectedOrderHeader,
         String processingStatus) {
      // Sends the header id, the requested processing status and the order's team; the returned
      // Call is built but not executed here.
      return serviceRequest.assignPickingOrder(selectedOrderHeader.getHeaderId(), processingStatus,
            selectedOrderHeader.getTeam());

   }

   @Override
   public void startItemsActivity(PickingOrderHeader selectedOrderHeader) {
      // Only the header id is sent; the reply arrives in onSuccess tagged PICKINGORDER, which
      // builds the items screen.
      ServerRequestUtil.getPickingHeader(serviceRequest, this, selectedOrderHeader.getHeaderId());
   }

   @Override
   public void refreshOrdersList() {
      ServerRequestUtil.getPickingOrdersList(this.serviceRequest, this, mContext);
   }

   @Override
   public void onSuccess(ServerRequestUtil.ServerRequestReponse tag, Response response) {
      switch (tag) {
         case PICKINGORDER:
            try {
               PickingOrderHeader orderHeader= (PickingOrderHeader) response.body();

               //segregate items as per the button selected
               orderHeader.setCurrentStatusTab(getCurrentStatusTab());
               // The subclass decides which items of the tagged header reach the items screen, for
               // example only in-progress items on the picked tab.
               ArrayList<PickingOrderItem> itemsList = getOrderItemsByStatus(orderHeader);

               Intent intent1 = orderHeader.getIntentForItemsView(mContext,barcodeValuePair,itemsList);
               startActivity(intent1);
            } catch (Exception e) {
               // Any exception while building or starting the items view, such as a failed cast of
               // the body, is logged, the progress dialog is hidden and an error toast is shown.
               Log.d(TAG, "Could not open picking order items", e);
               hideProgressDialog();
               Toast.makeText(getmContext(), R.string.pickOrderDataFetchError, Toast.LENGTH_SHORT).show();
            }
            break;
         case PICKINGORDERLIST:
            List<PickingOrderHeader> pickingOrders = (List<PickingOrderHeader>) response.body();

            // A null or empty list opens no screen; it only closes the progress dialog and shows a
            // toast.
            if (pickingOrders != null && !pickingOrders.isEmpty()) {
               Intent intent = new Intent(getmContext(), PickingOrdersViewActivity.class);
               Bundle bundle = new Bundle();
               // The list is passed as a Serializable extra keyed by the ordersList string
               // resource, so the receiving activity must read it with the same key.
               bundle.putSerializable(getResources().getString(R.string.ordersList),
                     (Serializable) pickingOrders);
               intent.putExtras(bundle);
               startActivity(intent);
            } else {
               hideProgressDialog();
               Toast.makeText(getmContext(), R.string.noPickingOrders, Toast.LENGTH_SHORT).show();
            }
            break;
      }
   }


}

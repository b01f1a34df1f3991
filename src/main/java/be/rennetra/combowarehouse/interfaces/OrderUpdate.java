/*
 * Sends an order-line update through the implementer's Retrofit call and, when the server echoes
 * back the order's header id, reloads the order items through getOrderItems from OrdersRefresh. A
 * progress dialog covers the request and is hidden on every outcome. Any other reply, an
 * unsuccessful status or a transport failure shows an order-update alert instead.
 */
package be.rennetra.combowarehouse.interfaces;

import android.util.Log;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;

import retrofit2.Call;
import retrofit2.Response;

public interface OrderUpdate<T extends OrderHeader, I extends OrderItem> extends OrdersRefresh{
	/**
	 * Builds the update call; on success its body is expected to be the header id of the updated
	 * order.
	 */
	Call<String> updateOrderItem(ServiceRequest s);

	/**
	 * This method will make a service call to update a line in an order
	 * and reload the order items when the update succeeded.
	 */
	default void updateOrderDetails(ComboActivity<?, ?> mActivity,
						 ServiceRequest serviceRequest,
						 String headerID,
						 OrderProcessingEntity<T, I> processingEntity) {
		mActivity.showProgressDialog();
		updateOrderItem(serviceRequest).enqueue(new CallbackWithRetry<String>() {
			@Override
			public void onResponse(Call call, Response response) {
				if (response.isSuccessful()) {
					mActivity.hideProgressDialog();
					// Case is ignored when comparing the body with headerID, so an id returned in
					// different case still counts as success.
					if (((String) response.body()).equalsIgnoreCase(headerID)) {
						// call was successful, now we will get the order details
						getOrderItems(mActivity, serviceRequest, headerID,
                                processingEntity);

					} else {
						mActivity.hideProgressDialog();
						Log.d("ORDER_UPDATE", "Error updating the order,please check the combo logs for more information");
						ComboDialog.renderAlertDialog(mActivity, R.string.orderUpdate,
								R.string.errorUpdatingOrder);
					}
				} else {
					mActivity.hideProgressDialog();
					Log.d("ORDER_UPDATE", "Error updating the order,please check the combo logs for more information");
					ComboDialog.renderAlertDialog(mActivity, R.string.orderUpdate,
							R.string.errorUpdatingOrder);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// The base callback's handling runs before the progress dialog is hidden and the
				// failure's message is shown in the alert.
				super.onFailure(call, t);
				mActivity.hideProgressDialog();
				Log.d("ORDER_UPDATE", "Error updating the order,please check the combo logs for more information");
				ComboDialog.renderAlertDialog(mActivity, R.string.orderUpdate,
						t.getMessage());
			}
		});
	}
}

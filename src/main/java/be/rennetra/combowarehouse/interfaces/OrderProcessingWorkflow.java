/*
 * Chooses and launches the next screen of an order's processing flow for picking, production,
 * delivery and shipping orders. startNextActivity first asks specialScenario for a direct jump
 * based on item state. When that gives null, it takes the first entry of the implementer's
 * view-flow string array and maps that view name and the order type to an activity class in
 * getActivityByReference. The processing entity travels to the chosen activity as a serializable
 * extra, so the next screen continues from the same entity state.
 */
package be.rennetra.combowarehouse.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.delivery.DeliveryImageUploadActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliveryItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliveryItemsScanActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliveryItemsViewActivity;
import be.rennetra.combowarehouse.activities.delivery.DeliveryPalletLocationScan;
import be.rennetra.combowarehouse.activities.delivery.DeliverySummaryActivity;
import be.rennetra.combowarehouse.activities.picking.PickPalletLocationScan;
import be.rennetra.combowarehouse.activities.picking.PickingImageUploadActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsScanActivity;
import be.rennetra.combowarehouse.activities.picking.PickingItemsViewActivity;
import be.rennetra.combowarehouse.activities.picking.PickingSummaryActivity;
import be.rennetra.combowarehouse.activities.production.ProductionHeaderLocationScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionHeaderProductScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionItemsScanActivity;
import be.rennetra.combowarehouse.activities.production.ProductionItemsViewActivity;
import be.rennetra.combowarehouse.activities.production.ProductionSummaryActivity;
import be.rennetra.combowarehouse.activities.shipping.ShipPalletLocationScan;
import be.rennetra.combowarehouse.activities.shipping.ShipmentSummaryActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsLocationScanActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsScanActivity;
import be.rennetra.combowarehouse.activities.shipping.ShippingItemsViewActivity;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.model.DeliveryItem;
import be.rennetra.combowarehouse.model.PickingOrderItem;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public interface OrderProcessingWorkflow<T extends OrderHeader, I extends OrderItem> {

	/**
	 * The array resource id comes from getViewReference; only the array's first name is used, so
	 * the order of the array decides the default next view.
	 */
	default void startNextActivity(Context mContext, OrderProcessingEntity<T, I> processingEntity,
								   OrderType orderType) {
		int viewReferenceId = getViewReference();
		Class<? extends ComboActivity> activityToStart = specialScenario(mContext, processingEntity, viewReferenceId, orderType);
		if (activityToStart == null) {
			List<String> viewFlow = Arrays.asList(mContext.getResources().getStringArray(viewReferenceId));
			activityToStart = getActivityByReference(mContext, processingEntity,
					viewFlow.get(0), orderType);
		}
		Intent intent = new Intent(mContext, activityToStart);
		Bundle processingEntityBundle = new Bundle();
		// Receiving activities must read the entity back under this same processingEntity key.
		processingEntityBundle.putSerializable("processingEntity", processingEntity);
		intent.putExtras(processingEntityBundle);
		mContext.startActivity(intent);

	}

	/**
	 * Returns null unless the flow is the items view flow and one of the listed states holds; null
	 * tells the caller to fall back to the view-name mapping.
	 */
	default Class<? extends ComboActivity> specialScenario(Context mContext, OrderProcessingEntity<T, I> opProcessingEntity,
																 int viewReferenceId, OrderType orderType) {
		if (viewReferenceId == R.array.itemsViewFlow) {
			switch (orderType) {
			case PICKING:
				// An article item of sales-order or material-to-machine picking that has already
				// started skips the items view and goes straight to scanning.
				if (opProcessingEntity.isArticle()) {
					PickingOrderItem itemToBeProcessed = (PickingOrderItem) opProcessingEntity.getCurrentProcessingItem();
					if (itemToBeProcessed.getPickingType() != null &&
							(itemToBeProcessed.getPickingType().equals(PickingType.SalesOrderPicking) ||
							itemToBeProcessed.getPickingType().equals(PickingType.MaterialToMachine)) &&
							itemToBeProcessed.isStarted()) {
							return PickingItemsScanActivity.class;
						}
					break;
				} else {
					// For a pallet, a sales-order picking item in a post-process state goes to
					// image upload.
					PickingOrderItem item = (PickingOrderItem) opProcessingEntity.getPalletItem();
					if (item.getPickingType() != null && item.getPickingType().equals(PickingType.SalesOrderPicking) &&
							item.getItemStatus().getState().isPostProcess()) {
						return PickingImageUploadActivity.class;
					}
				}
				break;
			case PRODUCTION:
				if (opProcessingEntity.areAllItemsProcessed()) {
					return ProductionSummaryActivity.class;
				}
				break;
			case DELIVERY:
				// Once all items are processed, only the first item in the processing list
				// decides: a damaged quantity of 2 leads to image upload, while null or 0 leads to
				// the summary. An empty list yields null.
				if (opProcessingEntity.areAllItemsProcessed()) {
					Iterator<? extends I> iter = opProcessingEntity.getItemsBeingProcessed().iterator();
					while (iter.hasNext()) {
						I next = iter.next();
						DeliveryItem deliveryItem = ((DeliveryItem) next);
						if (deliveryItem.getDamagedQuantity() != null && deliveryItem.getDamagedQuantity().compareTo(BigDecimal.ZERO) > 0) {
							return DeliveryImageUploadActivity.class;
						} else {
							return DeliverySummaryActivity.class;
						}
					}
				}

			}
		}
		return null;
	}

	default Class<? extends ComboActivity> getActivityByReference(Context mContext, OrderProcessingEntity<T, I> entity,
																		String viewName, OrderType orderType) {
		// A current item in block or manco action status replaces whatever view name the flow gave
		// with the summary view.
		if (entity.getCurrentProcessingItem() != null
				&& entity.getCurrentProcessingItem().getActionStatus() != null) {
			switch (entity.getCurrentProcessingItem().getActionStatus()) {
				case block:
				case manco:
					viewName = mContext.getString(R.string.summaryView);
					break;
				default:
			}
		}

		// View names are compared with string resources, so the flow arrays must hold the same
		// text; a name matching none of them, or an order type not listed, yields null.
		if (viewName.equals(mContext.getString(R.string.itemsView))) {
			switch (orderType) {
			case PICKING:
				return PickingItemsViewActivity.class;
			case PRODUCTION:
				return ProductionItemsViewActivity.class;
			case DELIVERY:
				return DeliveryItemsViewActivity.class;
			case SHIPPING:
				return ShippingItemsViewActivity.class;
			}
		}
		if (viewName.equals(mContext.getString(R.string.itemsScanView))) {
			switch (orderType) {
			case PICKING:
				return PickingItemsScanActivity.class;
			case PRODUCTION:
				// Production uses separate header screens while the header itself, rather than a
				// line, is being processed.
				if (entity.isProcessingHeader()) {
					return ProductionHeaderProductScanActivity.class;
				}
				return ProductionItemsScanActivity.class;
			case DELIVERY:
				return DeliveryItemsScanActivity.class;
			case SHIPPING:
				return ShippingItemsScanActivity.class;
			}
		}
		if (viewName.equals(mContext.getString(R.string.locationScanView))) {
			// Articles and pallets have separate location scans; production has no pallet scan and
			// gets null.
			if (entity.isArticle()) {
				switch (orderType) {
				case PICKING:
					return PickingItemsLocationScanActivity.class;
				case PRODUCTION:
					if (entity.isProcessingHeader()) {
						return ProductionHeaderLocationScanActivity.class;
					}
					return ProductionItemsLocationScanActivity.class;
				case DELIVERY:
					return DeliveryItemsLocationScanActivity.class;
				case SHIPPING:
					return ShippingItemsLocationScanActivity.class;
				}
			} else {
				switch (orderType) {
				case PICKING:
					return PickPalletLocationScan.class;
				case DELIVERY:
					return DeliveryPalletLocationScan.class;
				case SHIPPING:
					return ShipPalletLocationScan.class;
				default:
					return null;
				}
			}
		}
		if (viewName.equals(mContext.getString(R.string.summaryView))) {
			switch (orderType) {
			case PICKING:
				return PickingSummaryActivity.class;
			case PRODUCTION:
				return ProductionSummaryActivity.class;
			case DELIVERY:
				return DeliverySummaryActivity.class;
			case SHIPPING:
				return ShipmentSummaryActivity.class;
			}
		}
		return null;
	}


	 /**
	  * Serves both as the string-array resource id read by startNextActivity and as the value
	  * compared with itemsViewFlow to enable the special cases.
	  */
	 int getViewReference();

	 void startNextActivity();
}

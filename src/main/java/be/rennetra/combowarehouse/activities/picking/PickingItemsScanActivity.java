/*
 * Runs the scan screen for one picking order item, built on the pallet-based scan activity, and
 * changes which layouts show, how a scanned barcode is read and how pallets and containers attach
 * to the item. A scan that matches a packing unit of the product adds quantity. Any other scan is
 * treated as a location, which may split off a new item for the quantity still to pick. Server
 * replies come back through onSuccess, which switches on the reply kind (stock at location,
 * location lookup, lot tracking). Products without stock movement skip container setup and use a
 * "taken" checkbox, and lot-relevant products must pass a lot entry dialog before
 * PickProcessingUtil continues. Most methods read pickProcessingEntity, which is only assigned in
 * setValues.
 */
package be.rennetra.combowarehouse.activities.picking;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.LotAdapter;
import be.rennetra.combowarehouse.core.activities.PalletItemsScanActivity;
import be.rennetra.combowarehouse.entities.AndroidPackingUnitBarcode;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.LocationEntity;
import be.rennetra.combowarehouse.entities.LocationWithProductStock;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.processingEntity.PickProcessingEntity;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.PickingType;
import be.rennetra.combowarehouse.interfaces.OrderProcessingWorkflow;
import be.rennetra.combowarehouse.interfaces.OrderUpdate;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.Lot;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.CreatePalletDialog;
import be.rennetra.combowarehouse.utilities.PickProcessingUtil;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class PickingItemsScanActivity extends PalletItemsScanActivity<PickingOrderHeader, PickingOrderItem> implements OrderProcessingWorkflow<PickingOrderHeader, PickingOrderItem>, CreatePalletDialog.PalletTypeInterface,
		OrderUpdate<PickingOrderHeader, PickingOrderItem> {

	/**
	 * Captured from the current item the first time updateOrderItem runs and never replaced
	 * afterwards, so getOldStatus reports the status from before any update made on this screen.
	 */
	private StatusEntity oldStatus;
	/**
	 * The same object as processingEntity, cast to the picking type in setValues; it stays null
	 * until then.
	 */
	PickProcessingEntity pickProcessingEntity = null;
	/**
	 * Assigned only when a LOT_TRACKING reply arrives; verifyItemBarcode sends scans into it while
	 * isPalletDialogVisible is true.
	 */
	CreatePalletDialog createPalletDialog = null;
	/**
	 * When true, scanned barcodes go to the pallet dialog's input instead of item verification;
	 * setContainer sets it back to false once a container is chosen.
	 */
	private boolean isPalletDialogVisible = false;

	@Override
	protected void postInitialization() {
		super.postInitialization();
		// Container setup runs for a null current item too; only an item whose product has no
		// stock movement skips it.
		if (currentProcessingItem == null || !currentProcessingItem.getProduct().isNoStockMovement())
			postContainerInitialization();
	}

	@Override
	protected void toggleVisibility() {
		// Runs after the base class has set its own visibility, so these hides win over it.
		super.toggleVisibility();
		scanLayout.setVisibility(View.GONE);
		scanPalletButton.setVisibility(View.GONE);
		locationLayout.setVisibility(View.GONE);
		stockLayout.setVisibility(View.GONE);
		// The inner if binds to the outer one: the product spinner replaces the product name only
		// for stock-moving items in a multi-product flow.
		if (currentProcessingItem == null || !currentProcessingItem.getProduct().isNoStockMovement())
			if (pickProcessingEntity.isMultiProductFlowEnabled()) {
				productListSpinner.setVisibility(View.VISIBLE);
				productName.setVisibility(View.GONE);
			}
	}

	@Override
	protected void setValues() {
		// Set before super.setValues so the cast entity already exists if the base call reaches an
		// override that reads it.
		pickProcessingEntity = (PickProcessingEntity) processingEntity;
		super.setValues();

		// A container held by the entity takes precedence over the one the item arrived with.
		if (pickProcessingEntity.getContainer() != null) {
			currentProcessingItem.setContainer(pickProcessingEntity.getContainer());
		}
		if (currentProcessingItem != null && currentProcessingItem.getProduct() != null) {
			currentProcessingItem.setUpdateToDone(false);
			// Without stock movement the quantity scan and pallet button are hidden and the
			// checkbox reflects the taken-from flag in the started state or the taken-to flag in
			// the in-progress state.
			if (currentProcessingItem.getProduct().isNoStockMovement()) {
				quantityScanLayout.setVisibility(View.GONE);
				scanPalletButton.setVisibility(View.GONE);
				noStockMovementLayout.setVisibility(View.VISIBLE);
				if (currentProcessingItem.getItemStatus().getState().isStarted())
					productTaken.setChecked(currentProcessingItem.isProductTakenFrom());
				if (currentProcessingItem.getItemStatus().getState().isInProgress())
					productTaken.setChecked(currentProcessingItem.isProductTakenTo());
			}
		}
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		// Marks the container full before the pallet dialog opens, so the container chosen there
		// reaches setContainer with the full flag and the remaining quantity is split into a new
		// item.
		containerFullBtn.setOnClickListener(view -> {
			pickProcessingEntity.setContainerFull(true);

			Utils.createPalletDialog(this, serviceRequest, false);
		});
	}

	@Override
	protected LinearLayout getQuantityLayout() {
		if (currentProcessingItem != null && currentProcessingItem.getProduct().isNoStockMovement())
			return this.findViewById(R.id.shipOrNoStockMovementQuantityLayout);
		else
			return this.findViewById(R.id.pickQuantityLayout);
	}

	@Override
	protected BigDecimal getInitialQuantityAlreadyScanned() {
		// A started sales order picking resumes from the confirmed quantity rounded half up to
		// whole units, e.g. 2.5 gives 3 and 2.4 gives 2; any other case starts from zero.
		return pickProcessingEntity.isSalesOrderPickingAndStarted() ? currentProcessingItem.getConfirmedQuantity().setScale(0, RoundingMode.HALF_UP) : BigDecimal.ZERO;
	}

	@Override
	protected void initializeItemScanData() {
		pickProcessingEntity.initializeItemScanData(currentProcessingItem.getPickingType());
	}

	@Override
	protected String getLocationText() {
		return currentProcessingItem.getLocationText(mContext);
	}

	@Override
	protected String getQuantity() {
		return currentProcessingItem.getQuantityDetails(mContext);
	}

	@Override
	protected void initializeProductData() {
		checkProductStock();
	}

	/**
	 * Stock-moving products ask the server for stock at the bin location, and the answer arrives
	 * in onSuccess as PRODUCTSTOCK. Products without stock movement get a local record with zero
	 * stock and refresh at once, with no request.
	 */
	protected void checkProductStock() {
		//check product stock at item's bin location
		if (currentProcessingItem != null && currentProcessingItem.getProduct() != null) {
			if (!currentProcessingItem.getProduct().isNoStockMovement())
				ServerRequestUtil.getProductStockAtLocation(serviceRequest, this, currentProcessingItem.getProduct().getProductId(), currentProcessingItem.getBinLocation());
			else {
				LocationWithProductStock locationWithProductStock = new LocationWithProductStock(currentProcessingItem.getLocation(), currentProcessingItem.getProduct().getProductId(), BigDecimal.ZERO);
				pickProcessingEntity.updateLocationWithProductStock(locationWithProductStock);
				updateItemsScanDetailViewAdapter();
			}
		}
	}

	@Override
	protected void checkForExceptionsAndProceed() {
		//check if the item's pallet is verified

		if (!TextUtils.isEmpty(currentPalletBarcode) && !isPalletVerified) {
			Toast.makeText(this, R.string.scanPalletBarcode, Toast.LENGTH_SHORT).show();
		} else {
			// Three routes: no stock movement stores the checkbox for the current state and goes
			// straight to the next activity, lot-relevant products go through the lot dialog, and
			// the rest go through the util's exception checks.
			if (currentProcessingItem.getProduct() != null && currentProcessingItem.getProduct().isNoStockMovement()) {
				if (currentProcessingItem.getItemStatus().getState().isStarted())
					currentProcessingItem.setProductTakenFrom(productTaken.isChecked());
				if (currentProcessingItem.getItemStatus().getState().isInProgress())
					currentProcessingItem.setProductTakenTo(productTaken.isChecked());
				PickProcessingUtil.startNextActivity(this, pickProcessingEntity, pickProcessingEntity.getScannedQuantity());
			} else if (!currentProcessingItem.getProduct().isLotIrrelevant()) {
				lotDetailsDialog(currentProcessingItem);
			} else {
				PickProcessingUtil.checkForExceptionsAndProceed(this, pickProcessingEntity, pickProcessingEntity.getScannedQuantity());
			}
		}
	}

	@Override
	protected void getOrderItem(String itemBarcode) {
		serviceRequest.getPickingItemforAndroid(headerID, itemBarcode);
	}

	@Override
	protected boolean verifyItemBarcode(String itemBarcode) {
		//check if the scanned barcode matches a packing unit barcode of the product
		if (!isPalletDialogVisible) {
			// While the pallet dialog is closed, a packing unit match passes that unit's
			// getQuantityInPPU value to updateScannedQuantity, shows the resulting total and
			// refreshes the detail view; with no match the barcode is tried as a location.
			AndroidPackingUnitBarcode matchingPackingUnit = processingEntity.getProduct() != null ? processingEntity.getProduct().findMatchingPackingUnit(itemBarcode) : null;
			if (matchingPackingUnit != null) {
				pickProcessingEntity.updateScannedQuantity(matchingPackingUnit.getQuantityInPPU(), true);
				qtyScanned.setText(pickProcessingEntity.getScannedQuantity().toString());
				barcodeInputEditTxt.clearFocus();
				checkAndUpdateItemScanDetailView();
				return true;
			} else return verifyLocationBarcode(itemBarcode);
		} else {
			// While the pallet dialog is open, the scan only fills its input and counts as
			// accepted.
			createPalletDialog.setBarcodeInputEditTxt(itemBarcode);
			return true;
		}
	}

	protected boolean verifyLocationBarcode(String locationBarcode) {
		//check if for the other items scanned , with matching location already exists
		PickingOrderItem itemWithMatchingLocation = processingEntity.checkForItemWithMatchingLocation(pickProcessingEntity.fetchItemsBeingScanned(), locationBarcode, this.currentProcessingItem.getContainer());
		if (itemWithMatchingLocation != null) {
			pickProcessingEntity.setCurrentProcessingItem(itemWithMatchingLocation);
			currentProcessingItem = processingEntity.getCurrentProcessingItem();
			return true;
		} else {

			//check location from server side
			ServerRequestUtil.fetchLocationFromBarcodeOrBinLocation(serviceRequest, this, locationBarcode, null);
		}
		return false;
	}

	private PickingOrderItem generateAdditionPickingItem() {
		//generate an additional item for the remaining quantity of this item, either for a new location or for another container
		initializeBarcodeInputEditText(); // reset the barcode input edit text
		// The new item covers what is left to pick, e.g. quantity 10 with 4 confirmed gives an
		// item for 6; callers handle a null result.
		return currentProcessingItem.buildAdditionalPickingOrderItem(currentProcessingItem.getQuantity().subtract(currentProcessingItem.getConfirmedQuantity()));
	}

	protected void generateAdditionalPickingItem(LocationEntity locationEntity) {
		PickingOrderItem additionalPickingItem = generateAdditionPickingItem();
		if (additionalPickingItem != null) {
			// The split item picks from the scanned location; with no split item the location is
			// not applied to anything and only the view refreshes.
			additionalPickingItem.setLocationFrom(locationEntity);
		}
		postAdditionalItemGenerateProcess(additionalPickingItem);
	}

	protected void generateAdditionalPickingItem(ContainerEntity containerEntity) {
		PickingOrderItem additionalPickingItem = generateAdditionPickingItem();
		if (additionalPickingItem != null) {
			additionalPickingItem.setContainer(containerEntity);
		} else {
			// With no split item the current item itself moves into the new container.
			currentProcessingItem.setContainer(containerEntity);
		}
		postAdditionalItemGenerateProcess(additionalPickingItem);
	}

	private void postAdditionalItemGenerateProcess(PickingOrderItem additionalPickingItem) {
		if (additionalPickingItem != null) {
			// The split item becomes current through the entity and is then read back, so the
			// activity field and the entity point at the same item.
			pickProcessingEntity.setCurrentProcessingItem(additionalPickingItem);
			currentProcessingItem = processingEntity.getCurrentProcessingItem();
		}
		pickProcessingEntity.updateContainerProductStockOverviewList();
		// A new item needs a stock query at its location; otherwise only the recomputed overview
		// is redrawn.
		if (additionalPickingItem != null)
			checkProductStock();
		else updateItemsScanDetailViewAdapter();

	}

	@Override
	public Class<?> getItemsViewClass() {
		return PickingItemsViewActivity.class;
	}

	@Override
	public Class<?> getOrdersViewClass() {
		return PickingOrdersViewActivity.class;
	}

	@Override
	public StatusEntity getOldStatus() {
		return oldStatus;
	}

	@Override
	public void setOldStatus() {
		// Only the first call records a status, so repeated updates keep the original one.
		if (oldStatus == null) {
			oldStatus = currentProcessingItem.getItemStatus();
		}
	}

	@Override
	public Call<List<PickingOrderHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest) {
		return serviceRequest.findPickingTasksForMe(AndroidOrderParamter.factory());
	}

	@Override
	public Call<PickingOrderHeader> getItemsForAndroid(String orderId, ServiceRequest serviceRequest) {
		return serviceRequest.getPickingItemsforAndroid(orderId);
	}

	protected StatusEntity getStatus() {
		// A split item reports the summary status of the item it was split from, so every part
		// shows the status of its source.
		return (currentProcessingItem.getOriginalItem() != null ? currentProcessingItem.getOriginalItem() : currentProcessingItem).getStatusOnSummaryPage();
	}

	@Override
	public Call<String> updateOrderItem(ServiceRequest serviceRequest) {
		// The status is captured before the request is built so it reflects the item before this
		// update.
		setOldStatus();
		return serviceRequest.updatePickingItem(currentProcessingItem);
	}

	@Override
	protected void setPallet(ContainerEntity containerEntity, boolean fetchStock) {
		//logic executed after fetching the pallet info from the server
		super.setPallet(containerEntity, fetchStock);
		// After the base has applied the pallet, its layout is hidden and the item's container is
		// copied to the entity before container setup runs.
		palletLayout.setVisibility(View.GONE);
		if (currentProcessingItem.getContainer() != null) {
			pickProcessingEntity.setContainer(currentProcessingItem.getContainer());
		}
		postContainerInitialization();
	}

	@Override
	public void setContainer(ContainerEntity containerEntity) {
		// Reached when the pallet dialog returns a container; the barcode is stored as pallet
		// details and the entity takes the container.
		isPalletDialogVisible = false;
		Utils.setPalletDetails(containerEntity.getContainerBarCode(), mContext);
		pickProcessingEntity.setContainer(containerEntity);

		// The full flag is cleared before splitting so a later container choice is treated as a
		// plain assignment.
		if (pickProcessingEntity.isContainerFull()) {
			pickProcessingEntity.setContainerFull(false);
			generateAdditionalPickingItem(containerEntity);
		} else {
			currentProcessingItem.setContainer(containerEntity);
			postContainerInitialization();
		}
	}

	@Override
	public void onSuccess(ServerRequestUtil.ServerRequestReponse serverRequestReponse, Response response) {
		// The progress indicator is cleared before any reply handling, whatever the reply kind.
		hideProgressDialog();
		super.onSuccess(serverRequestReponse, response);
		switch (serverRequestReponse) {
			case PRODUCTSTOCK:
				LocationWithProductStock locationWithProductStock = (LocationWithProductStock) response.body();
				pickProcessingEntity.updateLocationWithProductStock(locationWithProductStock);
				updateItemsScanDetailViewAdapter();
				break;
			case LOCATIONFROMSCANORBINLOCATION:
				LocationEntity locationEntity = (LocationEntity) response.body();
				if (locationEntity != null) {
					// The check uses the original item's quantity, not the split item's, e.g.
					// original 10 with 7 scanned splits off an item at the new location, while 10
					// scanned shows the "required quantity complete" alert.
					PickingOrderItem orginalItem = currentProcessingItem.getOriginalItem() != null ? currentProcessingItem.getOriginalItem() : currentProcessingItem;
					if (quantityAlreadyScanned.compareTo(orginalItem.getQuantity()) < 0)
						generateAdditionalPickingItem(locationEntity);
					else
						ComboDialog.renderAlertDialog(this, null, R.string.requiredQuantityScanComplete);
				} else {
					// A null body means the barcode matched no location.
					Toast.makeText(this, getResources().getString(R.string.validLocation), Toast.LENGTH_SHORT).show();
				}
				break;
			case LOT_TRACKING:
				Boolean lotTracking = (Boolean) response.body();
				if (lotTracking != null) {
					// The lot tracking answer decides the dialog mode, and the dialog is kept so
					// later scans can be routed into it.
					createPalletDialog = Utils.createPalletDialog(this, serviceRequest, lotTracking);
				}
				break;

		}
	}

	@Override
	public void startNextActivity() {
		PickProcessingUtil.startNextActivity(this, pickProcessingEntity, pickProcessingEntity.getScannedQuantity());
	}

	@Override
	public BusinessEntityType getEntityType() {
		return BusinessEntityType.Picking;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plain text input allows barcodes with letters to be typed as well as scanned.
		barcodeInputEditTxt.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Fetches the lots stored at the item's from-location, then builds a full-screen dialog with
	 * one row per lot already on the item, or one blank row when it has none.
	 */
	private void lotDetailsDialog(PickingOrderItem item) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View prompt = layoutInflater.inflate(R.layout.lot_entry_dialog, null);

		String productId = item.getProduct().getProductId();
		String binLocation = item.getLocationFrom().getBinlocation();

		serviceRequest.getLotsForProductAtLocation(productId, binLocation).enqueue(new CallbackWithRetry<List<Lot>>() {
			@Override
			public void onResponse(Call<List<Lot>> call, Response<List<Lot>> response) {
				int titleResource = R.string.lots;

				if (response.isSuccessful()) {
					List<Lot> lots = response.body();
					if (CollectionUtils.isNotEmpty(lots)) {
						// An empty or null list still opens the dialog after a notice, with an
						// empty suggestion list.
						availableLots = lots;
					} else {
						availableLots = new ArrayList<>();
						ComboDialog.renderAlertDialog(PickingItemsScanActivity.this, titleResource, getString(R.string.lots_not_found_location));
					}

					LinearLayout mLotsLayout = prompt.findViewById(R.id.lotsLayout);
					if (CollectionUtils.isNotEmpty(item.getLots())) {
						for (Lot lot : item.getLots()) {
							addLotEntryLayout(mLotsLayout, prompt, lot);
						}
					} else {
						addLotEntryLayout(mLotsLayout, prompt, null);
					}

					ImageButton addLotButton = prompt.findViewById(R.id.addLotBtn);
					addLotButton.setOnClickListener(view -> {
						addLotEntryLayout(mLotsLayout, prompt, null);
					});

					//Construct main dialog for Lots in an alert dialog
					final AlertDialog.Builder alert = new AlertDialog.Builder(PickingItemsScanActivity.this, R.style.FullScreenDialogTheme);
					// Not cancelable by back or outside taps; cancel closes without touching the
					// item's lots.
					alert.setView(prompt).setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.submitButton), (dialogInterface, i) -> {
							})
							.setNegativeButton(R.string.cancelButton, (dialogInterface, i) -> dialogInterface.cancel());
					AlertDialog dialog = alert.show();

					//update values of positive button to prevent alert dialog from closing when submit pressed
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int lotsCount = mLotsLayout.getChildCount();

							boolean hasLotValidationErrors = false;
							List<Lot> lots = new ArrayList<>();
							BigDecimal lotTotalQuantity = BigDecimal.ZERO;
							BigDecimal requiredQuantity = BigDecimal.ZERO;

							// The quantity the lots must add up to depends on the picking type:
							// confirmed-to for DeliveredProductToStock, confirmed-from for
							// FinishedProductToStock, confirmed quantity otherwise.
							if (currentProcessingItem.getPickingType() == PickingType.DeliveredProductToStock) {
								requiredQuantity = currentProcessingItem.getConfirmedTo();
							} else if (currentProcessingItem.getPickingType() == PickingType.FinishedProductToStock) {
								requiredQuantity = currentProcessingItem.getConfirmedFrom();
							} else {
								requiredQuantity = currentProcessingItem.getConfirmedQuantity();
							}

							// Every row on screen is read, including rows added or removed since
							// the dialog opened.
							for (int i = 0; i < lotsCount; i++) {
								LinearLayout lotEntry = (LinearLayout) mLotsLayout.getChildAt(i);

								AutoCompleteTextView lotSpinner = lotEntry.findViewById(R.id.lotNrSpinner);
								TextInputEditText lotQty = lotEntry.findViewById(R.id.qtyEt);

								Lot l = new Lot();

								// The expiration comes from the available lot with the same
								// number; a typed number not in the list keeps a null expiration,
								// and with duplicate numbers the last match wins.
								if (StringUtils.isNotBlank(lotSpinner.getText().toString())) {
									l.setLotNr(lotSpinner.getText().toString());
									for (Lot availableLot : availableLots) {
										if (availableLot.getLotNr().equals(l.getLotNr())) {
											l.setExpirationTime(availableLot.getExpirationTime());
										}
									}
								}

								if (StringUtils.isNotBlank(lotQty.getText().toString())) {
									try {
										l.setQuantity(new BigDecimal(lotQty.getText().toString()));
									} catch (NumberFormatException e) {
										// An unparsable quantity stays empty, so the row is marked red below.
									}
								}

								View lotEntryMarker = lotEntry.findViewById(R.id.lotEntryMarker);
								// Zero is accepted; a blank, negative or unparsable quantity turns
								// the row red and sets the error flag, while a row with a quantity
								// but no lot number still counts.
								if (l.getQuantity() != null && l.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
									lotEntryMarker.setBackgroundColor(getColor(R.color.colorPrimary));
									lotTotalQuantity = lotTotalQuantity.add(l.getQuantity());
								} else {
									lotEntryMarker.setBackgroundColor(getColor(R.color.FireBrick));
									hasLotValidationErrors = true;
								}

								lots.add(l);
							}

							// Row errors are reported first; then the total must equal the
							// required quantity by compareTo, so 5 and 5.00 match, e.g. required
							// 10 with rows 4 and 6 passes while 4 and 5 warns.
							if (hasLotValidationErrors) {
								ComboDialog.renderWarningDialog(PickingItemsScanActivity.this,
										R.string.warning, PickingItemsScanActivity.this.getString(R.string.picking_lots_required_fields));
							} else if (!(lotTotalQuantity.compareTo(requiredQuantity) == 0)) {
								ComboDialog.renderWarningDialog(PickingItemsScanActivity.this,
										R.string.warning, PickingItemsScanActivity.this.getString(R.string.picking_lot_qty_mismatch));
							} else {
								// The item's lots are replaced only when every check passes, and
								// the dialog closes only then.
								item.setLots(lots);
								dialog.dismiss();
								PickProcessingUtil.checkForExceptionsAndProceed(PickingItemsScanActivity.this, pickProcessingEntity,
										pickProcessingEntity.getScannedQuantity());
							}
						}
					});
				} else {
					ComboDialog.renderAlertDialog(PickingItemsScanActivity.this, titleResource, getString(R.string.error_retrieving_lots));
				}
			}

			@Override
			public void onFailure(Call<List<Lot>> call, Throwable t) {
				// A network failure shows the same error as an unsuccessful response, and no
				// dialog opens.
				ComboDialog.renderAlertDialog(PickingItemsScanActivity.this, R.string.lots, getString(R.string.error_retrieving_lots));
			}
		});
	}

	private void addLotEntryLayout(LinearLayout mLotsLayout, View prompt, Lot lot) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.picking_lot_entry_item, null);

		AutoCompleteTextView lotNo = view.findViewById(R.id.lotNrSpinner);
		TextInputEditText quantity = view.findViewById(R.id.qtyEt);
		Button removeLotBtn = view.findViewById(R.id.removeLotBtn);
		// Removing a row only drops its view; the submit loop reads whatever rows remain.
		removeLotBtn.setOnClickListener(v -> mLotsLayout.removeView(view));

		// Both arrays are filled in the same order so index i pairs a lot number with its
		// expiration date for the adapter.
		String[] lotNumbers = new String[availableLots.size()];
		LocalDateTime[] lotExpirationDates = new LocalDateTime[availableLots.size()];
		int i = 0;
		for (Lot availableLot : availableLots) {
			lotNumbers[i] = availableLot.getLotNr();
			lotExpirationDates[i] = availableLot.getExpirationTime();
			i++;
		}

		LotAdapter lotAdapter = new LotAdapter(this, lotNumbers, lotExpirationDates);
		lotNo.setAdapter(lotAdapter);

		if (lot != null) {
			if (lot.getLotNr() != null)
				lotNo.setText(lot.getLotNr());

			if (lot.getQuantity() != null)
				quantity.setText(lot.getQuantity().toString());

			View lotEntryMarker = view.findViewById(R.id.lotEntryMarker);
			// Prefilled rows get the same red marker the submit check would apply, for a missing
			// or negative quantity.
			if (lot.getQuantity() == null || lot.getQuantity().compareTo(BigDecimal.ZERO) < 0) {
				lotEntryMarker.setBackgroundColor(getColor(R.color.FireBrick));
			}
		}

		mLotsLayout.addView(view);
	}
}

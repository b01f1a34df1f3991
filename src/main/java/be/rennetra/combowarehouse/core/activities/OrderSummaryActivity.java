/*
 * Shows a read-only summary of one order step before it is confirmed, in one of two forms. A
 * pallet view, with its child articles and a pallet-scan control, is used when the processing
 * entity has neither a current item nor a current header; otherwise a single-article view is used.
 * getExtras unpacks the serialized OrderProcessingEntity into fields, mapLayout inflates the
 * matching layout into summaryContent and binds its views, setValues fills them, and addListeners
 * wires the buttons, so getExtras must run before mapLayout and mapLayout before setValues.
 * Subclasses supply the step-specific labels, location, quantity, status and update call. Pallet
 * scans go through PalletScanUtil, and onSuccess retries a failed barcode lookup as an SSCC
 * lookup.
 */
package be.rennetra.combowarehouse.core.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.ContainerEntity;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.interfaces.ComboTaskFlow;
import be.rennetra.combowarehouse.interfaces.OrderUpdate;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.PalletScanUtil;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public abstract class OrderSummaryActivity<T extends OrderHeader, I extends OrderItem> extends ComboScannerActivity
        implements OrderUpdate, ComboTaskFlow {
    private static final String TAG = "OrderSummaryActivity";
    protected Button confirmOrderButton;
    protected Button editOrderButton;

    protected Button cancelOrderButton;
    protected TextView itemNumberTv;
    protected TextView productNameTv;
    protected TextView productBarcodeTv;
    protected TextView quantityFieldTv;
    protected LinearLayout exceptionLayout;
    protected LinearLayout newPickingItemLayout;
    protected LinearLayout confirmedQuantityLayout;
    protected TextView confirmedQuantityTxt;
    protected TextView confirmedQuantityField;
    protected LinearLayout palletBarcodeLayout;
    protected TextView palletBarcode;
    protected TextView quantityField;
    protected TextView confirmedQuantityUnits;

    protected LinearLayout noOfItemsLyt;
    protected TextView noOfItems;
    protected StatusEntity oldStatus;
    protected StatusEntity newStatus = null;
    protected RecyclerView orderItemsRecyclerView;
    protected ArrayList<I> palletChildren;
    protected I palletItem;
    protected T currentProcessingHeader;
    protected I currentProcessingItem;
    /**
     * Key of the order header, copied from the processing entity in getExtras and returned by
     * getEntityKey; until then it holds a single space.
     */
    protected String headerID = " ";
    /**
     * Text field of the pallet scan dialog, captured after the dialog is built so that hardware
     * scans can be written into it.
     */
    private TextInputEditText palletBarcodeViewInDialog;
    protected String orderNumber = " ";
    protected TextView status;
    protected ArrayList<I> orderItems;
    protected String currentPalletBarcode = null;
    protected TransportPlanning transportPlanning;
    protected OrderProcessingEntity<T, I> processingEntity;
    private View articleViewLayout;
    private TextView transportPlanningView;
    private AlertDialog palletScanDialog;
    private LinearLayout transportPlanningLayout;
    private TextView orderExceptionTxt;
    private Button removePallet;
    private Button scanPalletButton;
    private ImageView verifiedPallet;
    /**
     * Built only in the container branch of mapLayout, so article summaries leave it null;
     * verifyBarcodeForScannedOrder checks it before use.
     */
    private PalletScanUtil<I> palletScanUtil;
    private TextView pallet;
    private TextView itemNumber;
    private TextView itemType;
    private TextView location;
    private TextView locationText;
    private TextView locationBarcodeId;
    private ImageView verifiedLocation;
    private TextView orderException;
    private View containerViewLayout;
    private TextView currentPallet;
    private TextView productBarcode;
    private TextView productName;
    private TextView packingUnit;
    private ImageView isLocationVerfied;
    protected LinearLayout summaryContentView;

    public OrderSummaryActivity() {
    }

    /**
     * Resolves the subclass status to its id, and gives null instead of throwing when the subclass
     * has no status.
     */
    protected String getStatusId() {
        StatusEntity status = getStatus();
        return status != null ? status.getId() : null;
    }

    abstract protected String getConfirmedQuantity();

    abstract protected String getLocation();

    abstract protected String getLocation(I orderItem);

    abstract protected String getReasonForMismatch();

    abstract protected String getOrderMisMatch();

    abstract protected StatusEntity getStatus();

    abstract protected String getConfirmedQuantityText();

    abstract protected String getOrderExceptionText();

    abstract protected String getLocationText();

    abstract public Call<String> updateOrderItem(ServiceRequest serviceRequest);

    abstract protected String getLocationBarcode(I orderItem);


    @Override
    public StatusEntity getOldStatus() {
        return oldStatus;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ComboTaskFlow.super.onCreateOptionsMenu(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reads the field into a raw-typed local so its current item can be passed to the
        // ComboTaskFlow handler, which gets null when no entity was loaded. A true result means
        // the flow consumed the selection, and the superclass is then skipped.
        OrderProcessingEntity processingEntity = this.processingEntity;

        if (ComboTaskFlow.super.onOptionsItemSelected(item, this, processingEntity != null ? processingEntity.getCurrentProcessingItem() : null)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void blockItem(String reason) {
    }

    /**
     * Identifies this screen's entity by the header ID, so the value is only meaningful after
     * getExtras has run.
     */
    @Override
    public String getEntityKey() {
        return headerID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_order_summary);
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // The launching intent must carry the entity under "processingEntity". The unchecked cast
        // assumes it matches this subclass's T and I, and a missing entry leaves null, which the
        // next line dereferences.
        processingEntity = (OrderProcessingEntity<T, I>) extras.getSerializable("processingEntity");
        // Marks the entity as shown on the summary page; the same object is later passed to
        // updateOrderDetails and getOrderItems.
        processingEntity.setSummaryPage(true);
        headerID = processingEntity.getHeaderID();
        orderNumber = processingEntity.getOrderNumber();
        // Together with the header on the next line, this value chooses the layout: when both are
        // null, mapLayout and setValues take the pallet branch.
        currentProcessingItem = processingEntity.getCurrentProcessingItem();
        currentProcessingHeader =  processingEntity.getCurrentProcessingHeader();
        orderItems = processingEntity.getOrderItems();
        palletItem = processingEntity.getPalletItem();
    }

    /**
     * Scanner input is routed into the pallet dialog's text field and processed from there.
     * palletBarcodeViewInDialog and palletScanUtil are only set on the container view, after
     * scanPalletBarcodeDialog has run; before that a scan is ignored.
     */
    @Override
    protected void verifyBarcodeForScannedOrder(String orderNumber) {
        if (palletBarcodeViewInDialog == null || palletScanUtil == null) return;
        palletBarcodeViewInDialog.setText(orderNumber);
        palletScanUtil.processPalletBarcode();
    }

    @Override
    protected void mapLayout() {
        summaryContentView = findViewById(R.id.summaryContent);
        confirmOrderButton = findViewById(R.id.confirmOrderButton);
        editOrderButton = findViewById(R.id.editOrderButton);
        cancelOrderButton = findViewById(R.id.cancelOrderButton);
        // Adding the item view to the scroll view
        if (currentProcessingItem == null && currentProcessingHeader == null) {
            // Inflated with attachToRoot false and then added explicitly, so layout params come
            // from summaryContent while addView places the view.
            containerViewLayout = getLayoutInflater().inflate(R.layout.container_items_view, summaryContentView, false);
            summaryContentView.addView(containerViewLayout);
            // Looked up again by id after addView, so the field points at the view inside the
            // inserted layout.
            containerViewLayout = findViewById(R.id.containerViewLayout);
            transportPlanningLayout = findViewById(R.id.transportPlanningLayout);
            // The planning row stays hidden and transportPlanningView stays unbound unless
            // transportPlanning is set before mapLayout runs; initializeContainerFields checks the
            // same field before writing to that view.
            if (transportPlanning != null) {
                transportPlanningLayout.setVisibility(View.VISIBLE);
                transportPlanningView = findViewById(R.id.transportPlanningId);
            }

            itemNumber = findViewById(R.id.itemNumber);
            itemType = findViewById(R.id.itemType);
            status = findViewById(R.id.status);
            pallet = findViewById(R.id.pallet);
            palletBarcode = findViewById(R.id.palletBarcode);
            noOfItemsLyt = findViewById(R.id.noOfItemsLyt);
            noOfItemsLyt.setVisibility(View.VISIBLE);
            noOfItems = findViewById(R.id.noOfItems);
            locationText = findViewById(R.id.locationText);
            location = findViewById(R.id.location);
            verifiedLocation = findViewById(R.id.verifiedLocation);
            locationBarcodeId = findViewById(R.id.locationBarcodeId);
            orderItemsRecyclerView = findViewById(R.id.itemsRecyclerView);
            verifiedLocation = findViewById(R.id.verifiedLocation);
            scanPalletButton = findViewById(R.id.scanPalletButton);
            removePallet = findViewById(R.id.removePalletBtn);
            // The util receives the pallet item, header, header ID and barcode, along with the
            // pallet views and the remove button it works on.
            palletScanUtil = new PalletScanUtil<>(this, palletItem, processingEntity.getCurrentProcessingHeader(), headerID, currentPallet, currentPalletBarcode, verifiedPallet, removePallet);


        } else {
            // Article branch: a single item or header is being processed, so the article layout is
            // inserted the same way as the container layout.
            articleViewLayout = getLayoutInflater().inflate(R.layout.article_item_view, summaryContentView, false);
            // Attach the item view to the scroll view
            summaryContentView.addView(articleViewLayout);
            articleViewLayout = findViewById(R.id.articleViewLayout);

            // Get article item details fields
            itemNumber = findViewById(R.id.itemNumber);
            itemNumberTv = findViewById(R.id.itemNumberTv);
            productName = findViewById(R.id.productName);
            productNameTv = findViewById(R.id.productNameTv);
            productBarcode = findViewById(R.id.productBarcode);
            productBarcodeTv= findViewById(R.id.productBarcodeTv);
            quantityField = findViewById(R.id.quantity);
            quantityFieldTv = findViewById(R.id.quantityTv);
            packingUnit = findViewById(R.id.packingUnit);
            confirmedQuantityUnits = findViewById(R.id.confirmedQuantityUnits);
            locationText = findViewById(R.id.locationText);
            location = findViewById(R.id.location);
            confirmedQuantityLayout = findViewById(R.id.confirmedQuantityLayout);
            confirmedQuantityTxt = findViewById(R.id.confirmedQuantityTxt);
            confirmedQuantityField = findViewById(R.id.confirmedQuantity);
            orderExceptionTxt = findViewById(R.id.orderExceptionTxt);
            orderException = findViewById(R.id.orderException);
            status = findViewById(R.id.status);
            isLocationVerfied = findViewById(R.id.isLocationVerified);
            newPickingItemLayout = findViewById(R.id.newPickingItemNote);
            palletBarcodeLayout = findViewById(R.id.palletBarcodeLayout);
            palletBarcode = findViewById(R.id.palletBarcode);
            exceptionLayout = findViewById(R.id.exceptionLayout);

            // The pallet barcode row is only shown when the entity is tied to a container;
            // initializeItemFields fills it under the same check.
            if (processingEntity.getContainer() != null) {
                palletBarcodeLayout.setVisibility(View.VISIBLE);
            }
            // Products without stock movement hide the unit shown next to the confirmed quantity.
            if(processingEntity.getProduct() != null && processingEntity.getProduct().isNoStockMovement()){
                confirmedQuantityUnits.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setValues() {
        // Mirrors the branch in mapLayout so that only views bound there are written to; a pallet
        // summary without a palletItem leaves every field empty.
        if (currentProcessingItem == null && currentProcessingHeader == null) {
            if (palletItem != null) {
                initializeContainerFields();
            }

        } else {
            initializeItemFields();
        }
    }

    /**
     * Needs processingEntity.getProduct() and getQuantity() to be non-null, since both are
     * dereferenced directly.
     */
    protected void initializeItemFields() {
        itemNumber.setText(processingEntity.getNumber());
        productName.setText(Utils.capitalizeWord(processingEntity.getProduct().getDescription()));
        String quantity = processingEntity.getQuantity().toString();
        quantityField.setText(quantity);
        String packingUnitDescription = processingEntity.getPackingUnitDescription();
        packingUnit.setText(packingUnitDescription);
        confirmedQuantityUnits.setText(packingUnitDescription);
        // A non-null mismatch reason makes the exception row visible and shows the reason;
        // otherwise the row keeps the visibility set in its layout.
        if (getReasonForMismatch() != null) {
            exceptionLayout.setVisibility(View.VISIBLE);
            orderException.setText(getReasonForMismatch());
        }

        quantityField.setText(quantity);
        locationText.setText(getLocationText());
        // With a location, the verified icon is shown next to it; without one, the text falls back
        // to the notAvailable string.
        if (getLocation() != null) {
            location.setText(getLocation());
            isLocationVerfied.setVisibility(View.VISIBLE);
        } else {
            location.setText(R.string.notAvailable);
        }
        confirmedQuantityTxt.setText(getConfirmedQuantityText());
        confirmedQuantityField.setText(getConfirmedQuantity());
        orderExceptionTxt.setText(getOrderExceptionText());
        status.setText(getStatusId());
        productBarcode.setText(processingEntity.getProductBarcodeString(mContext));
        if (processingEntity.getContainer() != null) {
            palletBarcode.setText(processingEntity.getContainer().getContainerBarCode());
        }
    }

    private void initializeContainerFields() {
        if (this.palletItem != null) {
            // The children are the entries of orderItems that findItemChildren links to this
            // pallet; the cast assumes the returned list is an ArrayList.
            this.palletChildren = (ArrayList<I>) this.palletItem.findItemChildren(orderItems);
            itemNumber.setText(this.palletItem.getItemNr());
            itemType.setText(this.palletItem.getItemType());
            status.setText(getStatusId());
            if (this.transportPlanning != null) {
                transportPlanningView.setText(this.transportPlanning.getDescription());
            }
            if (this.palletItem.getContainerType() != null) {
                // Shown as the description followed by the id in parentheses, so a type described
                // as Euro pallet with id EP reads Euro pallet(EP).
                String containerType = this.palletItem.getContainerType().getDescription() + "(" + this.palletItem.getContainerType().getId() + ")";
                pallet.setText(containerType);
            }
            if (this.palletItem.getContainer() != null) {
                palletBarcode.setText(this.palletItem.getContainer().getContainerBarCode());
            }
            locationText.setText(getLocationText());
            // Same rule as in the article view, but here the check icon is set as an image instead
            // of toggling visibility.
            if (getLocation(this.palletItem) != null) {
                location.setText(getLocation(this.palletItem));
                verifiedLocation.setImageResource(R.drawable.check_circle);
            } else {
                location.setText(this.mContext.getResources().getString(R.string.notAvailable));
            }
            locationBarcodeId.setText(this.palletItem.getLocationBarcodeString(mContext));
        }
        // Called even when palletItem is null; palletChildren then stays null, and setItemDetails
        // builds no list.
        setItemDetails();
    }

    protected void setItemDetails() {
        // If pallet has article, create them as a recycler view
        if (this.palletChildren != null) {
            // The map from Utils.segregateParentAndChildItems is what the adapter renders, with
            // the pallet as parent and the status id passed along.
            HashMap hm = Utils.segregateParentAndChildItems(orderItems, this.palletItem, mContext);
            // use the hashmap to create a recyclerview
            orderItemsRecyclerView.setHasFixedSize(true);
            orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            orderItemsRecyclerView.setNestedScrollingEnabled(false);
            OrderItemsViewAdapter orderItemsViewAdapter = new OrderItemsViewAdapter<>(mContext, palletItem, hm, null, getStatusId());
            orderItemsRecyclerView.setAdapter(orderItemsViewAdapter);

            // wrap the list height when the pallet has a single child
            if (this.palletChildren.size() == 1) {
                ViewGroup.LayoutParams params = orderItemsRecyclerView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                orderItemsRecyclerView.setLayoutParams(params);
            }
            // On a drag, the parent is told not to intercept, so the enclosing scroll container
            // does not take the gesture from the list. Returning false leaves every event to the
            // list's own handling.
            orderItemsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }
    }

    @Override
    protected void addListeners() {
        // Confirm sends the processing entity for this header through updateOrderDetails, passing
        // this activity and the shared serviceRequest.
        confirmOrderButton.setOnClickListener(view -> updateOrderDetails(this, serviceRequest, headerID, processingEntity));
        // Cancel opens the home page without finishing this activity or sending any update.
        cancelOrderButton.setOnClickListener(view -> startActivity(new Intent(this, MainHomePage.class)));
        setPalletButtonListeners();
    }

    protected void setPalletButtonListeners() {

        // Both buttons exist only in the container layout, so these null checks skip them for an
        // article summary; in the container branch palletScanUtil is always built.
        if (scanPalletButton != null) {
            scanPalletButton.setOnClickListener(view -> scanPalletBarcodeDialog());
        }
        if (removePallet != null) {
            removePallet.setOnClickListener(view -> palletScanUtil.removePallet());
        }
    }

    private void scanPalletBarcodeDialog() {
        // The util builds the dialog, and its text field and dialog are cached afterwards so that
        // verifyBarcodeForScannedOrder can feed scans into it.
        palletScanUtil.scanPalletBarcodeDialog();
        palletBarcodeViewInDialog = palletScanUtil.getPalletBarcodeViewInDialog();
        palletScanDialog = palletScanUtil.getPalletScanDialog();

    }

    private void showPostConfirmationSuccessDialog() {
        // Reloads the order items for this header through getOrderItems, using the same processing
        // entity.
        getOrderItems(this, serviceRequest, headerID, processingEntity);
    }


    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse serverRequestReponse, Response response) {
        // The progress dialog is hidden first for every response, and the superclass handles the
        // result before the container cases below.
        hideProgressDialog();
        super.onSuccess(serverRequestReponse, response);
        switch (serverRequestReponse) {
            // A barcode lookup that returns no container is retried as an SSCC lookup, using the
            // text still in the dialog field; that result is handled in the CONTAINERSSCC case.
            case CONTAINERBARCODE:
                ContainerEntity containerEntity = (ContainerEntity) response.body();
                if (containerEntity != null) {
                    palletScanUtil.processContainerResponse(containerEntity);
                } else {
                    // requireNonNull throws if the field has no text object, instead of searching
                    // with a null string.
                    String searchPalletBarcode = Objects.requireNonNull(palletScanUtil.getPalletBarcodeViewInDialog().getText()).toString();
                    ServerRequestUtil.getOrderContainerWithSSCC(serviceRequest, this, searchPalletBarcode);
                }
                break;
            case CONTAINERSSCC:
                ContainerEntity container = (ContainerEntity) response.body();
                // When neither lookup finds a container, an alert is shown, and the dialog's
                // neutral button is enabled again if the dialog exists.
                if (container != null) {
                    palletScanUtil.processContainerResponse(container);
                } else {
                    hideProgressDialog();
                    ComboDialog.renderAlertDialog(this, Integer.valueOf(R.string.palletScan), R.string.noPalletWithBcode);
                    if (palletScanUtil.getPalletScanDialog() != null)
                        palletScanUtil.getPalletScanDialog().getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                }
                break;
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only finishes this screen, without sending any update.
        finish();
        return true;
    }

}

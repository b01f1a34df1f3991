/*
 * Abstract location-scan screen for one pallet of an order that is being processed. getExtras
 * reads an OrderProcessingEntity from the intent. setValues copies its header id, order number,
 * pallet item and order items into fields, fills the detail text views found by mapLayout, and
 * lists the pallet's child items. The location and its barcode always come from palletItem,
 * through the subclass hooks getLocation(I) and getLocationBarcode(I). The confirm button moves on
 * to the next activity only when that location is non-null. Otherwise it shows an alert.
 */
package be.rennetra.combowarehouse.core.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.ComboSearchAdapter;
import be.rennetra.combowarehouse.core.adapters.OrderItemsViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.entities.processingEntity.OrderProcessingEntity;
import be.rennetra.combowarehouse.interfaces.OrderProcessingWorkflow;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;

public abstract class PalletLocationScan<T extends OrderHeader, I extends OrderItem> extends LocationScanActivity
        implements OrderProcessingWorkflow<T, I> {

    private static final String TAG = PalletLocationScan.class.getSimpleName();
    /**
     * Filled by getExtras from the "processingEntity" extra; setValues reads every order field
     * from it, so getExtras must run first.
     */
    protected OrderProcessingEntity<T, I> processingEntity;
    /**
     * Holds a single space until setValues replaces it with the entity's header id.
     */
    protected String headerID = " ";
    protected T orderHeader;
    protected ArrayList<I> orderItems;
    /**
     * The item whose location is scanned; both inherited location getters read it, so a null
     * pallet is passed straight to the subclass hooks.
     */
    protected I palletItem;
    /**
     * Stays null when the entity has no pallet item, which makes setItemDetails return without
     * touching the list.
     */
    protected ArrayList<I> palletChildren;
    protected String orderNumber;
    private List<T> orderList = new ArrayList<>();
    private TextView itemNumber;
    private TextView itemType;
    private TextView status;
    private TextView pallet;
    private TextView palletBarcode;
    private TextView productName;
    private TextView quantity;
    private TextView packingUnit;
    private String newStatus = " ";
    private RecyclerView orderItemsRecyclerView;
    private LinearLayout mScanLayout;
    private LinearLayout mConfimationLayout;
    private Button confirmOrderButton;
    private Button cancelOrderButton;
    private List<String> binLocationsList = new ArrayList<>();
    private ComboSearchAdapter binLocationsAdapter;
    private Button manualLocationBarcodeEntry;
    protected Button confirmLocationBtn;

    /**
     * A null return here makes the confirm button show the "valid location" alert instead of
     * continuing.
     */
    protected abstract String getLocation(I item);

    protected abstract String getLocationBarcode(I item);

    protected abstract StatusEntity getStatus();

    /**
     * Subclasses only build Retrofit calls in these hooks; none of them is executed in this class.
     */
    protected abstract Call<List<T>> fetchOrdersUsingServiceRequest(ServiceRequest request);

    protected abstract Call<? extends OrderHeader> getItemsForAndroid(String selectedOrderId, ServiceRequest
            serviceRequest);

    protected abstract String getQuantity();

    protected abstract void startOrdersViewActivity(List<T> ordersList);

    protected abstract void startItemsViewAcitivity(T header);

    protected abstract Call<String> updateOrderPallet(ServiceRequest orderServiceRequest, String orderNumber, String palletNumber);

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLocation() {
        // Resolves through whatever palletItem holds at call time, so results change if setValues
        // has not run yet.
        return getLocation(palletItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLocationBarcodeString() {
        return getLocationBarcode(palletItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this screen in the inherited locationScanActivity field right after the base
        // onCreate.
        locationScanActivity = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void getExtras() {
        super.getExtras();
        // Unchecked cast: a non-OrderProcessingEntity extra throws ClassCastException here, while
        // wrong type arguments only fail later when items are used.
        processingEntity = (OrderProcessingEntity<T, I>) extras.getSerializable("processingEntity");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_pallet_location_scan);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setValues() {
        // processingEntity must already be set by getExtras, or this dereference throws
        // NullPointerException.
        headerID = processingEntity.getHeaderID();
        orderNumber = processingEntity.getOrderNumber();
        palletItem = processingEntity.getPalletItem();
        orderItems = processingEntity.getOrderItems();
        // Without a pallet the detail views keep their layout text and palletChildren stays null.
        if (palletItem != null) {
            //Find the pallet's children among the order items
            palletChildren = (ArrayList<I>) palletItem.findItemChildren(orderItems);
            itemNumber.setText(palletItem.getItemNr());
            itemType.setText(palletItem.getItemType());
            status.setText(palletItem.getItemStatus().getId());
            if (palletItem.getContainerType() != null) {
                // The container type is shown as description then id in brackets, e.g. description
                // "Box" and id "B1" give "Box(B1)".
                String value = palletItem.getContainerType().getDescription() + "(" + palletItem.getContainerType().getId() + ")";
                pallet.setText(value);
            }
            if (palletItem.getContainer() != null) {
                palletBarcode.setText(palletItem.getContainer().getContainerBarCode());
            }
            updateLocationDetailsOnUI();
        }
        // Called even without a pallet; it then does nothing because palletChildren is null.
        setItemDetails();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkAndUpdateLocation(String scanResult) {
        // The scanned text is not passed on; the inherited updateLocation receives null.
        this.updateLocation(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addListeners() {
        super.addListeners();
        // The location is checked at click time, not when the listener is attached.
        confirmLocationBtn.setOnClickListener(view -> {
            if (getLocation() != null) {

                startNextActivity();
            } else {
                ComboDialog.renderAlertDialog(this, R.string.locationScan, R.string.validLocation);
            }
        });
    }

    protected void setItemDetails() {
        if (palletChildren != null) {
            // Splits the order items into lists keyed by parent id; the adapter then picks the
            // list stored under the pallet's item id.
            HashMap<String, List<I>> itemsMap = Utils.segregateParentAndChildItems(orderItems, palletItem, mContext);
            orderItemsRecyclerView.setHasFixedSize(true);
            orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            //Used to avoid scroll action for recyclerview
            orderItemsRecyclerView.setNestedScrollingEnabled(false);

            //Display items for the particular parent
            OrderItemsViewAdapter<I> orderItemsAdapter = new OrderItemsViewAdapter<>(mContext,
                    palletItem, itemsMap, false, null);
            // The pallet is the parent and scan mode is off, so rows use the container row layout
            // and clicks have no listener.
            orderItemsRecyclerView.setAdapter(orderItemsAdapter);
            // With exactly one child the list shrinks to its content instead of keeping the
            // layout's height.
            if (palletChildren.size() == 1) {
                ViewGroup.LayoutParams layoutParams = orderItemsRecyclerView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                orderItemsRecyclerView.setLayoutParams(layoutParams);
            }

            //To support scroll action for recyclerview
            orderItemsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            // While dragging, the enclosing view is told not to steal the gesture,
                            // so the list keeps scrolling its own rows.
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }

                    // Returning false never consumes the event, so RecyclerView still handles it
                    // normally.
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView recyclerView, MotionEvent event) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // requireNonNull throws if there is no action bar; the two calls below rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_action);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.locationScan);
    }

    @Override
    protected void mapLayout() {
        // Runs the base mapping first, then assigns the inherited location views from this layout;
        // setValues and addListeners need these views.
        super.mapLayout();
        manualLocationBarcodeEntry = findViewById(R.id.manualLocationBarcodeEntry);
        itemNumber = findViewById(R.id.itemNumber);
        itemType = findViewById(R.id.itemType);
        status = findViewById(R.id.status);
        pallet = findViewById(R.id.pallet);
        palletBarcode = findViewById(R.id.palletBarcode);
        locationText = findViewById(R.id.locationText);
        location = findViewById(R.id.location);
        verifiedLocation = findViewById(R.id.verifiedLocation);
        locationBarcodeId = findViewById(R.id.locationBarcodeId);
        productName = findViewById(R.id.productName);
        quantity = findViewById(R.id.picQuantity);
        packingUnit = findViewById(R.id.packingUnit);
        orderItemsRecyclerView = findViewById(R.id.itemsRecyclerView);
        mScanLayout = findViewById(R.id.scanLayout);
        mConfimationLayout = findViewById(R.id.palletConfirmationLayout);
        confirmOrderButton = findViewById(R.id.confirmOrderButton);
        cancelOrderButton = findViewById(R.id.cancelOrderButton);
        confirmLocationBtn = findViewById(R.id.confirmLocationBtn);
    }

    /**
     * Switches from the scan section to the confirmation section by visibility only.
     */
    private void requestOrderConfirmation() {
        mScanLayout.setVisibility(View.GONE);
        mConfimationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getViewReference() {
        // Array resource describing the steps of this screen's flow.
        return R.array.palletLocationScanFlow;
    }

    @Override
    protected void updateLocationAndNavigateToItem() {
        // Refreshes the shown location before leaving, so the screen is current if the user
        // returns.
        updateLocationDetailsOnUI();
        startNextActivity();
    }
}

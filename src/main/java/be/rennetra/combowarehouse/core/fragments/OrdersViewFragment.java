/*
 * Lists order headers in a RecyclerView, loads them from a remote service, and lets the user open
 * an order or assign it to a team. onCreateView runs setup in a fixed order: it reads the
 * arguments (barcode and preloaded orders), loads the credentials, builds the swipe refresh and
 * the adapter, and finally builds the ServiceRequest that every fetch uses. Each fetch stores its
 * response in orderList. A refresh hands that list to the subclass's segregateOrdersByTabList. An
 * append adds it to ordersViewList, which is the list the adapter shows. Assignment goes through a
 * team-selection dialog and a status-change call, whose result returns through the
 * ServerRequestCallback methods.
 */
package be.rennetra.combowarehouse.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.productionbatch.OrdersInProductionBatchViewActivity;
import be.rennetra.combowarehouse.activities.sales.SalesOverviewActivity;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.activities.OrdersViewActivity;
import be.rennetra.combowarehouse.core.adapters.OrdersViewAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AndroidTeamOfUser;
import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.fragments.ProductionBatchOrdersFragment;
import be.rennetra.combowarehouse.interfaces.OrdersRefresh;
import be.rennetra.combowarehouse.model.AndroidOrderParamter;
import be.rennetra.combowarehouse.model.ProductionOrderBatch;
import be.rennetra.combowarehouse.remote.ApiUtils;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.UserFactory;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputLayout;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Response;

public abstract class OrdersViewFragment<T extends OrderHeader, I extends OrderItem> extends Fragment implements OrdersViewAdapter.ItemListener<T>, ServerRequestUtil.ServerRequestCallback, OrdersRefresh.RefreshList<T>{

    private static final String TAG = OrdersViewFragment.class.getSimpleName();
	/**
	 * Set from the first key of barcodeValuePair. It is the lookup key for the sales-linked and
	 * production-batch requests.
	 */
	protected String barcode;
	protected HashMap<String, ProcessingFrom> barcodeValuePair;
    /**
     * Set to true when a status change is sent; nothing in this class sets it back to false.
     */
    protected boolean isOrderAssignmentUnderProcess = false;
    /**
     * Assigned only in onAttach, and only when the host is a ComboActivity. Toasts, dialogs,
     * preferences and the service request all use it.
     */
    protected AppCompatActivity mContext;
    /**
     * Backing list of the adapter. getArgumentDetails replaces it before the adapter is built, so
     * the adapter sees the orders passed in the arguments.
     */
    protected List<T> ordersViewList = new ArrayList<>();
	/**
	 * Holds the body of the latest fetch response, which may be null. A refresh clears it once it
	 * has been handed to the subclass.
	 */
	protected List<T> orderList = new ArrayList<>();
    private String userNameKey;
    private String credentials;
    protected RecyclerView orderItemsRecyclerView;
    protected OrdersViewAdapter ordersViewAdapter;
    protected ServiceRequest serviceRequest;

    /**
     * None of these three tab lists is read or written by this class's own code.
     */
    protected ArrayList<T> assignedOrdersList = new ArrayList<>();
    protected ArrayList<T> readyOrdersList = new ArrayList<>();
    protected ArrayList<T> openOrdersList = new ArrayList<>();

    protected View itemsListView;
    protected Button assignTransportBtn;
    protected Button fetchOrdersBtn;
    protected LinearLayout transportRouteCbxLyt;
    protected LinearLayout transportPlanningCbxLyt;

    protected TextInputLayout transportRouteInputLyt;
    protected TextInputLayout transportPlanningInputLyt;
    protected AutoCompleteTextView transportRouteSpinner;
    protected AutoCompleteTextView transportPlanningSpinner;
    protected SwipeRefreshLayout swipeRefreshLayout;
	private SharedPreferences userSharedPreference;
    /**
     * The order whose "assignBtn" was pressed. onSuccess reads it for the transport dialog and
     * then clears it.
     */
    protected T orderHeader;

    /**
     * Page counter for appended fetches, moved by initializeParameterToFetchOrders and by failed
     * appends in getOrdersList.
     */
    protected int page = Utils.startingPage;
    protected int pageSize = Utils.pageSize;

    private ProgressDialog progressDialog;

    public List<T> getOrdersViewList() {
        return ordersViewList;
    }

    public AppCompatActivity getmContext() {
        return mContext;
    }

    public String getUserNameKey() {
        return userNameKey;
    }

    public String getCredentials() {
        return credentials;
    }

    /**
     * The order of setup matters: views must be mapped before the arguments fill ordersViewList,
     * and that list must be filled before the adapter is built on it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        itemsListView = inflater.inflate(R.layout.order_items_fragment, container, false);
        mapLayout();

        // Without arguments the preferences and the progress dialog are never created, so
        // show/hideProgressDialog depend on arguments having been passed.
        if (getArguments() != null) {
            getArgumentDetails(getArguments());
            userSharedPreference = mContext.getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
            initDialog();
        }

        // Must run before buildServiceRequest, which reads userNameKey and credentials.
        initValues();

        setUpRecyclerView();
        setOrderItemsRecyclerView();

        toggleVisibility();

        addListeners();

        // Built last. That is safe because the fetch button and swipe listeners only use
        // serviceRequest when the user triggers them, after this method returns.
        serviceRequest = buildServiceRequest();

        return itemsListView;
    }

    protected void addListeners() {
        // The fetch button always appends the next page rather than reloading.
        fetchOrdersBtn.setOnClickListener(v -> {
            getOrdersList(true);
        });
    }

    protected void mapLayout() {
        transportRouteCbxLyt = itemsListView.findViewById(R.id.transportRouteCbxLyt);
        transportPlanningCbxLyt = itemsListView.findViewById(R.id.transportPlanningCbxLyt);

        transportRouteInputLyt = itemsListView.findViewById(R.id.transportRouteInputLyt);
        transportPlanningInputLyt = itemsListView.findViewById(R.id.transportPlanningInputLyt);

        transportRouteSpinner = itemsListView.findViewById(R.id.transportRouteSpinner);
        transportPlanningSpinner = itemsListView.findViewById(R.id.transportPlanningSpinner);
        assignTransportBtn = itemsListView.findViewById(R.id.assignTransportBtn);
        fetchOrdersBtn = itemsListView.findViewById(R.id.fetchOrdersBtn);
    }

    /**
     * By default the transport route/planning controls and the assign button are hidden, and the
     * fetch button is shown and enabled again.
     */
    protected void toggleVisibility() {
        transportRouteCbxLyt.setVisibility(View.GONE);
        transportPlanningCbxLyt.setVisibility(View.GONE);

        assignTransportBtn.setVisibility(View.GONE);
        fetchOrdersBtn.setVisibility(View.VISIBLE);
        fetchOrdersBtn.setEnabled(true);
    }

    /**
     * Refreshes the host's title each time the fragment returns to the foreground; any exception
     * is only printed.
     */
    @Override
    public void onResume() {
       super.onResume();
       try {
           if(getActivity() instanceof SalesOverviewActivity) {
             ((SalesOverviewActivity)getActivity()).updateFragmentTitle();
           }

           if(getActivity() instanceof OrdersInProductionBatchViewActivity) {
               ((OrdersInProductionBatchViewActivity)getActivity()).updateFragmentTitle();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }

    }

    protected void initValues() {
        // The first element of the pair is the user name key and the second is the credentials
        // string.
        Pair<String, String> userCredential = UserFactory.getUserCredentials(requireActivity());
        userNameKey = userCredential.first;
        credentials = userCredential.second;
    }

    protected void setUpRecyclerView() {
        swipeRefreshLayout = itemsListView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // The distance is in pixels, so the user must pull 200 px to start a refresh.
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        addSwipeListeners();
    }

    /**
     * Runs both at creation and after every list update. Each call creates a new adapter over the
     * current ordersViewList.
     */
    protected void setOrderItemsRecyclerView() {
        orderItemsRecyclerView = itemsListView.findViewById(R.id.itemsRecyclerView);
        orderItemsRecyclerView.setHasFixedSize(true);
        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initializeOrdersViewFragment();

        orderItemsRecyclerView.setAdapter(ordersViewAdapter);
    }

    protected void initializeOrdersViewFragment() {
        // Passing this as the ItemListener routes row clicks to onItemClick and onItemButtonClick.
        ordersViewAdapter = new OrdersViewAdapter(mContext, ordersViewList, this);
    }

    protected void addSwipeListeners() {
        // A swipe does a full refresh (shouldAppend false), so the results are split into tabs
        // instead of appended.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getOrdersList(false);
        });
    }

    protected void getArgumentDetails(Bundle bundle) {
        // Reads from getArguments() rather than the bundle parameter; onCreateView passes the same
        // bundle.
        barcodeValuePair = (HashMap<String, ProcessingFrom>) getArguments().getSerializable("barcodeValuePair");

        // Only one key is used. With several entries the HashMap gives no fixed order, so which
        // one becomes the barcode is not defined.
        if (barcodeValuePair != null && !barcodeValuePair.isEmpty()) {
            barcode = barcodeValuePair.entrySet().iterator().next().getKey();
        }

        ordersViewList = getOrdersListFromArguments(bundle);
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (activity instanceof ComboActivity) {
            mContext = (ComboActivity) activity;
        }
    }

    protected ServiceRequest buildServiceRequest() {
        // The base URL is the combo URL stored for this user name key.
        return ApiUtils.getServiceRequest(UserFactory.getUserComboUrl(mContext, userNameKey), credentials, mContext);
    }

    protected AndroidOrderParamter initializeParameterToFetchOrders(boolean shouldAppend) {
        // Without shouldAppend the parameter keeps only the factory defaults: no page, page size
        // or criteria.
        AndroidOrderParamter androidOrderParamter = AndroidOrderParamter.factory();

        if (shouldAppend) {
            HashMap<String, String> criteria = new HashMap<>();

            // The page counter goes up before the request is built, so the first append asks for
            // startingPage + 1. An append that fails or is refused takes it back down, so the next
            // fetch asks for the same page again.
            androidOrderParamter.setPage(++page);
            androidOrderParamter.setPageSize(pageSize);

            // Filters the page by the subclass's current tab, using the StatusReference's toString
            // form.
            criteria.put("statusReference", getCurrentStatusTab().toString());
            androidOrderParamter.setCriteria(criteria);
        }

        return androidOrderParamter;
    }

    protected abstract ArrayList<I> getOrderItemsByStatus(T orderHeader);

    protected abstract void segregateOrdersByTabList(List<? extends OrderHeader<? extends OrderItem>> orderList);

    protected abstract StatusReference getCurrentStatusTab();

    /**
     * Refresh and append differ. A refresh passes the new orders to the subclass and then empties
     * orderList. An append adds them to the displayed list. In both cases the adapter is rebuilt
     * and notified.
     */
    protected void updateOrdersList(boolean shouldAppend) {
        if (!shouldAppend) {
            // Raw cast so that List<T> fits the wildcard parameter of segregateOrdersByTabList.
            segregateOrdersByTabList((List) orderList);
           orderList.clear();
        } else {
           getOrdersViewList().addAll(orderList);
        }

        swipeRefreshLayout.setRefreshing(false);
        setOrderItemsRecyclerView();
        ordersViewAdapter.notifyDataSetChanged();
    }

    protected abstract Call<List<T>> fetchOrdersUsingServiceRequest(ServiceRequest currentServiceRequest, boolean shouldAppend);
    protected abstract String getMessageForNoOrdersFetched(boolean shouldAppend);
    protected abstract String getMessageForOrderRetrievalFailure();

    /**
     * On a non-empty success the list is updated and the host's title refreshed. An empty or null
     * body stops the spinner and disables the fetch button; only the next onCreateView re-enables
     * it. Swipe refresh still works after that.
     */
    public void getOrdersList(boolean shouldAppend) {
        fetchOrdersUsingServiceRequest(serviceRequest, shouldAppend).enqueue(new CallbackWithRetry<List<T>>() {

            public void onResponse(@NotNull Call<List<T>> call, Response<List<T>> response) {
                if (response.isSuccessful()) {
                    // Replaces orderList with the new body, which may be null.
                    orderList = response.body();
                    if (orderList != null && !orderList.isEmpty()) {
                        updateOrdersList(shouldAppend);
                        ((OrdersViewActivity)getActivity()).updateFragmentTitle();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        // After an empty append the page counter is not taken back, so it stays on
                        // the page that returned nothing.
                        fetchOrdersBtn.setEnabled(false);
                        Toast.makeText(mContext, getMessageForNoOrdersFetched(shouldAppend), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (shouldAppend) {
                        // Undoes the increment made while building the request, so the next append
                        // asks for the same page.
                        page--;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mContext, getMessageForOrderRetrievalFailure(), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Error in getting the picking orders list");
                }
            }

            public void onFailure(@NotNull Call<List<T>> call, @NotNull Throwable t) {
                if (shouldAppend) {
                    page--;
                }
                swipeRefreshLayout.setRefreshing(false);
                super.onFailure(call, t);
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    abstract public void startItemsActivity(T header);

    public void getSalesLinkedOrdersList() {
        // Uses the barcode from the arguments. A successful, non-empty result is shown as a full
        // refresh, not an append.
        serviceRequest.getSalesLinkedOrders(barcode).enqueue(new CallbackWithRetry<HashMap<String, List<OrderHeader>>>() {

            public void onResponse(@NotNull Call<HashMap<String, List<OrderHeader>>> call, Response<HashMap<String, List<OrderHeader>>> response) {
                if (response.isSuccessful()) {
                    HashMap<String, List<OrderHeader>> body = response.body();
                    // Only the list under the first map entry is used. With several entries, which
                    // one comes first depends on HashMap order.
                    orderList = (List) body.values().iterator().next();
                    if (orderList != null && !orderList.isEmpty()) {
                        updateOrdersList(false);
                        ((SalesOverviewActivity)getActivity()).updateFragmentTitle();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.dataFetchError), Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(@NotNull Call<HashMap<String, List<OrderHeader>>> call, @NotNull Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                super.onFailure(call, t);
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    public void getProductionBatchLinkedOrders() {
        serviceRequest.getProductionBatchByBarcodeAndroid(barcode).enqueue(new CallbackWithRetry<ProductionOrderBatch>() {

            // The progress dialog is dismissed first on every outcome, both success and failure.
            public void onResponse(@NotNull Call<ProductionOrderBatch> call, Response<ProductionOrderBatch> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    ProductionOrderBatch body = response.body();
                    // The batch's linked orders become orderList and are shown as a full refresh.
                    orderList = body.getLinkedOrders();
                    if (orderList != null && !orderList.isEmpty()) {
                        updateOrdersList(false);
                        ((OrdersInProductionBatchViewActivity)getActivity()).updateFragmentTitle();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.dataFetchError), Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(@NotNull Call<ProductionOrderBatch> call, @NotNull Throwable t) {
                hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                super.onFailure(call, t);
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    private void initDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.msg_loading));
        // Cancelable, so the user can dismiss it with back while a status change is still pending.
        progressDialog.setCancelable(true);
    }

    protected void showProgressDialog() {
        // The isShowing checks make repeated show and hide calls harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

	@Override
    public abstract void refreshOrdersList();

    @Override
	public void onItemClick(T orderHeader) {
        // Orders still in the expected state can't be opened; an alert is shown instead.
        if (orderHeader.getHeaderStatus().getState().isExpected()) {
            ComboDialog.renderAlertDialog(mContext, null, R.string.cannot_process_expected_order);
        } else {
            startItemsActivity(orderHeader);
        }
    }

    @Override
    public void onItemButtonClick(String additionalInformation, T orderHeader) {
        // A substring match. For example, "assignOrderBtn" starts assignment but does not contain
        // "assignBtn", so it does not set orderHeader.
        if (additionalInformation.contains("assignOrderBtn")) {
            // An order that already has a team goes straight to the status change; otherwise a
            // team must be chosen first.
            if (orderHeader.getTeam() != null) {
                updateOrderAssignmentAndStatus(orderHeader);
            } else {
                showPreAssignmentDialog(orderHeader);
            }
        }

        if (additionalInformation.contains("assignBtn")) {
            this.orderHeader = orderHeader;
        }
    }

    private void showPreAssignmentDialog(T orderHeader) {
        // The user's team memberships are the dialog's choices.
        List<AndroidTeamOfUser> teamOfUsersList = Utils.getUserDetailEntity().getTeamMemberships();

        AndroidTeamOfUser selectedTeamAndroidOfUser = null;

        // Preselects the membership whose team id matches the order's team. On the path from
        // onItemButtonClick the team is null, so nothing is preselected there.
        if (orderHeader.getTeam() != null && Utils.getUserDetailEntity().getTeamMemberships() != null) {
            Optional<AndroidTeamOfUser> androidTeamOfUser = Utils.getUserDetailEntity().getTeamMemberships().stream().filter(c -> c.getTeam().getTeamId().equals(orderHeader.getTeam())).findFirst();
            selectedTeamAndroidOfUser = androidTeamOfUser.orElse(null);
        }

        ComboDialog.renderItemSelectionDialog(mContext, null, R.string.assignOrder, R.string.select_team, teamOfUsersList, R.string.okButton, R.string.cancelButton, selectedTeamAndroidOfUser,
                (dialog, which) -> {
                    dialog.cancel();

                    // OK only submits once a selection has given the order a team.
                    if(orderHeader.getTeam() != null) {
                        updateOrderAssignmentAndStatus(orderHeader);
                    }
                },
                (dialog, which) -> dialog.cancel(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        AndroidTeamOfUser androidTeamOfUser = (AndroidTeamOfUser)parent.getItemAtPosition(position);
                        // Selecting a team writes it into the header at once. Cancelling the
                        // dialog does not undo that.
                        orderHeader.setTeam(androidTeamOfUser.getTeam().getTeamId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }).show();
    }

    private void updateOrderAssignmentAndStatus(T orderHeader) {
        showProgressDialog();

        String statusId;

        // An open order moves to its first allowed next status in the started state; this requires
        // such a status, or get() throws. Any other order keeps its current status id, so only the
        // assignment changes.
        if(orderHeader.getHeaderStatus().getState().isOpen()) {
            Optional<StatusEntity> statusEntity = orderHeader.getHeaderStatus().getAllowedNext().stream().filter(c -> c.getState().isStarted()).findFirst();
            statusId = statusEntity.get().getId();
        } else {
            statusId = orderHeader.getHeaderStatus().getId();
        }

        Call<String> call = callChangeStatusOfOrder(orderHeader, statusId);

        // Marked before the request is handed off. ComboDialog gets this fragment, which
        // implements ServerRequestCallback.
        this.isOrderAssignmentUnderProcess = true;
        ComboDialog.orderResponse((ComboActivity) mContext, call, orderHeader, this);
    }

    protected abstract Call<String> callChangeStatusOfOrder(T orderHeader, String statusId);

    /**
     * A stringResource of 0 means no resource, so the raw errorMessage is shown. Any other value
     * is looked up, e.g. a non-zero id shows that string's text.
     */
    @Override
    public void onFailure(int stringResource, String errorMessage) {
        hideProgressDialog();
        String errorMessageToBeDisplayed = (stringResource == 0) ? errorMessage : getResources().getString(stringResource);
        Toast.makeText(mContext, errorMessageToBeDisplayed, Toast.LENGTH_SHORT).show();
        Log.e(TAG, String.valueOf(errorMessageToBeDisplayed));
    }

    abstract protected List<T> getOrdersListFromArguments(Bundle bundle);

    public String getAggregateOrders() {
        // The flag depends on the concrete subclass. A copy of ordersViewList is passed, so the
        // shown list itself is not handed over.
        boolean isForProductionBatch = this instanceof ProductionBatchOrdersFragment;
        return Utils.getAggregateOrders(new ArrayList<>(this.ordersViewList), isForProductionBatch);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse reponseType, Response result) {
        // Only TRANSPORTPLANNING responses are handled; every other response type is ignored.
        switch (reponseType) {
            case TRANSPORTPLANNING:
                List batchTransportPlannings;
                try {
                    batchTransportPlannings = (List) result.body();
                    Activity activity = (ComboActivity) this.mContext;
                    // Opens the transport dialog for the order picked by "assignBtn", then clears
                    // that selection so a later response doesn't reuse it.
                    ComboDialog.showTransportAssignmentDialog((ComboActivity) activity, orderHeader, batchTransportPlannings, serviceRequest, this);
                    this.orderHeader = null;
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                break;
        }
    }
}

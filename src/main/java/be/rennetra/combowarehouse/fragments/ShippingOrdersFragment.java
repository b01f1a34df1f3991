/*
 * Lists shipping orders, lets the user pick a transport route and planning, assigns that planning
 * to selected shipments and prints their SSCC labels on a chosen printer. Each server call goes
 * through ServerRequestUtil with this fragment as the callback, and onSuccess switches on the
 * response kind to continue the flow. Route and planning choices are kept in three places that
 * must agree: the fields here, the adapter, and Utils, which outlives the fragment. The assign
 * flow runs in this order: confirm dialog, status update and request, an "OK" reply, printer list,
 * printer choice, print, then a list refresh. Subclasses decide which orders appear and what
 * updateStatus does.
 */
package be.rennetra.combowarehouse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.shipping.ShippingOrdersViewActivity;
import be.rennetra.combowarehouse.adapters.ShippingOrdersViewAdapter;
import be.rennetra.combowarehouse.adapters.TransportPlanningAdapter;
import be.rennetra.combowarehouse.adapters.TransportRouteAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.TransportRoute;
import be.rennetra.combowarehouse.interfaces.ComboSearchBoxListener;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.model.ShippingItem;
import be.rennetra.combowarehouse.remote.ServiceRequest;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ComboPrinterDialog;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class represents the Shipping Orders Fragment
 */
public abstract class ShippingOrdersFragment extends OrdersViewFragment<ShippingHeader, ShippingItem>
        implements ShippingOrdersViewAdapter.ShippingListener<ShippingHeader>, ComboSearchBoxListener {

    private static final String TAG = "ShippingOrdersFragment";

    /**
     * Reads the adapter's filtered list, so a shipment that is selected but hidden by the current
     * filter is left out.
     */
    protected List<ShippingHeader> getSelectedShipments() {
        return ((ShippingOrdersViewAdapter) ordersViewAdapter).getFilteredList()
                .stream()
                .filter(o -> o.isSelected())
                .collect(Collectors.toList());
    }

    @Override
    protected void toggleVisibility() {
        super.toggleVisibility();
        // Runs after the base toggling so the fetch button stays hidden whatever the base class
        // decided.
        fetchOrdersBtn.setVisibility(View.GONE);
    }

    /**
     * Subclasses change the local status first, then the progress dialog shows, and the same list
     * is sent in one request.
     */
    protected void updateShippingHeaders() {
        List<ShippingHeader> selectedShipments = getSelectedShipments();
        updateStatus(selectedShipments);
        showProgressDialog();
        ServerRequestUtil.updateShippingHeadersAndPrintSSCC(serviceRequest, this,
                selectedShipments);
    }

    /**
     * ================== TRANSPORT ROUTE ===================================================
     */
    protected TransportRoute selectedTransportRoute = null;
    /**
     * Null means no planning chosen, which blocks long-press selection, per-order assignment and,
     * in the RFST subclass, opening a shipment.
     */
    protected TransportPlanning selectedTransportPlanning = null;
    protected TransportRouteAdapter transportRouteAdapter;
    protected TransportPlanningAdapter transportPlanningAdapter;
    /**
     * Stays false unless a subclass sets it before super.onViewCreated, since initData reads it
     * right after the base view setup.
     */
    protected boolean enableTransportRoute = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initData casts ordersViewAdapter, so it must run after the base setup has created the
        // adapter.
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    protected void initData() {
        // A route list cached in Utils is reused without a request; otherwise it is fetched and
        // the spinner is set up once the TRANSPORTROUTE response arrives. The route and planning
        // chosen earlier are restored from Utils and pushed to the adapter so the list shows the
        // same choice.
        if (enableTransportRoute) {
            if (Utils.getTransportRouteList() == null) {
                ServerRequestUtil.getTransportRouteList(serviceRequest, this);
            } else {
                setupTransportRouteList(Utils.getTransportRouteList());
            }
            selectedTransportRoute = Utils.getmTransportRoute();
            selectedTransportPlanning = Utils.getmTransportPlanning();
            ((ShippingOrdersViewAdapter) ordersViewAdapter).setTransportRoute(selectedTransportRoute);
            ((ShippingOrdersViewAdapter) ordersViewAdapter).setTransportPlanning(selectedTransportPlanning);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Confirmation comes first because the update changes several shipments at once; only OK
        // starts updateShippingHeaders.
        assignTransportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComboDialog.renderStandardDialog(mContext,
                        R.drawable.ic_warning,
                        R.string.confirmButton,
                        R.string.update_orders_transport_route_msg,
                        R.string.okButton, R.string.cancelButton,
                        (dialog, which) -> updateShippingHeaders(),
                        (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
            }
        });
    }

    /**
     * Created anew for each non-empty PRINTERLIST response and dismissed when a printer is picked.
     */
    private ComboPrinterDialog printerDialog;
    /**
     * Stays null until the user picks a printer, and is reused in the success message after
     * printing.
     */
    private String selectedPrinter = null;

    @Override
    protected void initializeOrdersViewFragment() {
        // This fragment is passed as both listener arguments, so item clicks, button clicks and
        // printer picks all come back here.
        ordersViewAdapter = new ShippingOrdersViewAdapter(mContext, ordersViewList, this, this);
    }

    @Override
    protected Call<List<ShippingHeader>> fetchOrdersUsingServiceRequest(ServiceRequest serviceRequest,
                                                                        boolean onRefresh) {
        return serviceRequest.findShipmentTasksForMe(initializeParameterToFetchOrders(onRefresh));
    }

    @Override
    protected String getMessageForNoOrdersFetched(boolean onRefresh) {
        return mContext.getResources().getString(R.string.noShippingOrders);
    }

    @Override
    protected String getMessageForOrderRetrievalFailure() {
        return mContext.getResources().getString(R.string.errorTryAgain);
    }

    @Override
    protected Call<String> callChangeStatusOfOrder(ShippingHeader shippingOrder,
                                                   String statusReferenceName) {
        // The order's own team is sent along with its header id and the new status name.
        return serviceRequest.assignShippingOrder(shippingOrder.getHeaderId(), statusReferenceName,
                shippingOrder.getTeam());
    }

    /**
     * Does nothing when no shipment is selected; otherwise it sends the header ids, in list order,
     * with the printer just chosen.
     */
    private void printShipmentSSCCLabels() {
        List<ShippingHeader> selectedHeaders = getSelectedShipments();
        if (selectedHeaders == null || selectedHeaders.isEmpty()) {
            return;
        }
        final List<String> selectedHeaderIds = new ArrayList<>();
        for (ShippingHeader header : selectedHeaders) {
            selectedHeaderIds.add(header.getHeaderId());
        }
        ServerRequestUtil.printShipmentSSCC(serviceRequest, this, selectedHeaderIds, selectedPrinter);
    }

    /**
     * Click listener on each shipping order in the Order View
     */
    @Override
    public void onItemButtonClick(String buttonName, ShippingHeader orderHeader) {
        // Both tests are independent substring matches, so a name containing both texts runs both
        // branches.
        if (buttonName.contains("assignOrderBtn")) {
            super.onItemButtonClick(buttonName, orderHeader);
        }
        if (buttonName.contains("assignBtn")) {
            this.orderHeader = orderHeader;
            // The planning is set on the local header and the list is refreshed before the dialog
            // that sends the change to the server.
            if (selectedTransportPlanning == null) {
                ComboDialog.renderAlertDialog(mContext, R.string.assign_transport,
                        R.string.assign_transport_planning_msg);
            } else {
                orderHeader.setTransportAssigned(selectedTransportPlanning);
                refreshOrdersList();
                ComboDialog.updateOrderTransportPlanning((ComboActivity) mContext, orderHeader,
                        serviceRequest, this);
            }
        }
    }

    /**
     * ==================== ITEM CLICK LISTENER =====================================================
     */

    /**
     * On Printer Select From List — print SSCC labels for the selected shipments
     */
    @Override
    public void onItemClick(String selectedPrinter) {
        // The dialog is closed before the request so that a second tap cannot pick another printer
        // for the same print.
        printerDialog.dismiss();
        this.selectedPrinter = selectedPrinter;
        printShipmentSSCCLabels();
    }

    /**
     * The checks go in this order: all sales items available (if not, OK on the alert blocks the
     * shipment), then a route chosen, then the order's route id equal to the chosen route's. Only
     * an order that passes all three opens.
     */
    @Override
    public void onItemClick(ShippingHeader shippingHeader) {
        if (!shippingHeader.getAreAllSalesItemsAvailable()) {
            ComboDialog.renderAlertDialog(mContext, R.string.shipment_not_ready,
                    getString(R.string.not_all_sales_items_available_shipment), v -> ServerRequestUtil
                            .blockShippingOrderAsNotAllSalesItemsAvailable(serviceRequest, this, shippingHeader.getHeaderId()));
            return;
        }
        if (selectedTransportRoute == null) {
            ComboDialog.renderAlertDialog(mContext, R.string.assign_transport_route,
                    R.string.choose_transport_route);
        } else if (selectedTransportRoute != null && shippingHeader.getTransportRoute().getRouteId()
                .equals(selectedTransportRoute.getRouteId())) {
            onShipmentClick(shippingHeader);
        } else {
            ComboDialog.renderAlertDialog(mContext, R.string.transport_route_mismatch,
                    R.string.transport_route_mismatch_msg);
        }
    }

    @Override
    public void onItemLongClick(View view, ShippingHeader shippingHeader) {
        // A long press only ever selects a shipment and never unselects it, then recomputes the
        // assign button and redraws the list.
        if (selectedTransportPlanning == null) {
            ComboDialog.renderAlertDialog(mContext, R.string.assign_transport,
                    R.string.assign_transport_msg);
        } else {
            shippingHeader.setSelected(true);
            isAssignPrintSSCCLabelsEnabled();
            ordersViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, with three visible shipments and one long-pressed, anyMatch is true and the
     * button is enabled; it is false when the filtered list has none selected.
     */
    protected void isAssignPrintSSCCLabelsEnabled() {
        assignTransportBtn.setEnabled(((ShippingOrdersViewAdapter) ordersViewAdapter).getFilteredList()
                .stream().anyMatch(o -> o.isSelected()));
    }

    /**
     * This is the hook that the RFST subclass overrides to add planning checks before the items
     * view opens.
     */
    public void onShipmentClick(ShippingHeader header) {
        startItemsActivity(header);
    }

    /**
     * ========================================== Start Items Activity ========================================
     */
    @Override
    public void startItemsActivity(ShippingHeader orderHeader) {
        // Fetches the full header rather than opening directly; the SHIPPINGORDER case opens the
        // items view with the fresh data.
        ServerRequestUtil.getShippingHeader(serviceRequest, this, orderHeader.getHeaderId());
    }

    @Override
    public void refreshOrdersList() {
        // With no route chosen nothing is reloaded, so the list stays as it is; the overview
        // subclass overrides this to reload without a route.
        if (selectedTransportRoute != null) {
            ServerRequestUtil.getShippingOrdersList(serviceRequest, this, mContext);
        }
    }

    /**
     * Choosing a route clears the planning in the field, in Utils and in the adapter, because
     * plannings are listed per route. It then shows the planning box and requests the plannings
     * for the new route id.
     */
    public void setupTransportRouteList(List<TransportRoute> transportRouteList) {
        transportRouteAdapter =
                new TransportRouteAdapter(mContext, R.layout.spinner_item, transportRouteList);
        transportRouteSpinner.setAdapter(transportRouteAdapter);
        transportRouteSpinner.setOnItemClickListener((parent, view, position, id) -> {
            selectedTransportRoute = (TransportRoute) parent.getItemAtPosition(position);
            selectedTransportPlanning = null;
            Utils.setmTransportPlanning(null);
            ((ShippingOrdersViewAdapter) ordersViewAdapter).setTransportPlanning(null);
            transportPlanningCbxLyt.setVisibility(View.VISIBLE);
            ((ShippingOrdersViewAdapter) ordersViewAdapter).setTransportRoute(selectedTransportRoute);
            Utils.setTransportRoute(selectedTransportRoute);
            ServerRequestUtil.getTransportPlanningListForTransportRoute(serviceRequest, this,
                    selectedTransportRoute.getRouteId());
        });
    }

    /**
     * A picked planning is stored in the field, in Utils and in the adapter, so later fragments
     * and item rows see the same one.
     */
    private void setupTransportPlanningList(List<TransportPlanning> transportPlanningList) {
        transportPlanningAdapter =
                new TransportPlanningAdapter(mContext, R.layout.spinner_item, transportPlanningList);
        transportPlanningSpinner.setAdapter(transportPlanningAdapter);
        transportPlanningSpinner.setOnItemClickListener((parent, view, position, id) -> {
            selectedTransportPlanning = (TransportPlanning) parent.getItemAtPosition(position);
            Utils.setmTransportPlanning(selectedTransportPlanning);
            ((ShippingOrdersViewAdapter) ordersViewAdapter).setTransportPlanning(selectedTransportPlanning);
        });
    }

    @Override
    public void onSuccess(ServerRequestUtil.ServerRequestReponse serverRequestResponse, Response response) {
        // Each case casts response.body() to the type expected for that response kind.
        switch (serverRequestResponse) {
            case SHIPPINGORDER:
                // Failures while handling this response are logged at debug level, and an error
                // message is shown.
                try {
                    ShippingHeader orderHeader = (ShippingHeader) response.body();
                    ArrayList<ShippingItem> items = getOrderItemsByStatus(orderHeader);
                    // Only items matching the subclass's status rule go to the items view,
                    // together with the barcode pairs.
                    startActivity(orderHeader.getIntentForItemsView(mContext, barcodeValuePair, items));
                } catch (Exception e) {
                    Log.d(TAG, "Could not open shipment", e);
                    Toast.makeText(mContext, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                }
                break;
            case SHIPPING_TRANSPORT_PLANNING_ASSIGNED:
                try {
                    String responseStr = (String) response.body();
                    // Only the exact text "OK" counts as success; any other body is appended to
                    // the error text, so a body of "ERR" shows the not-updated message followed by
                    // "ERR".
                    if (responseStr.equals("OK")) {
                        Toast.makeText(mContext, R.string.orders_processed_successfully,
                                Toast.LENGTH_SHORT).show();
                        // The SSCC labels of the selected shipments go to the printer chosen next.
                        ServerRequestUtil.getPrinterList(serviceRequest, this, (ComboActivity) mContext);
                    } else {
                        String errMessage = getString(R.string.orders_not_updated) + responseStr;
                        ComboDialog.renderAlertDialog(mContext, R.string.error, errMessage);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                break;
            case TRANSPORTROUTE:
                try {
                    List<TransportRoute> routeList = (List<TransportRoute>) response.body();
                    // Caching the list in Utils lets initData skip the request next time;
                    // plannings are not cached because they depend on the route.
                    Utils.setTransportRouteList(routeList);
                    setupTransportRouteList(routeList);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                break;
            case TRANSPORTPLANNING:
                try {
                    List<TransportPlanning> planningList = (List<TransportPlanning>) response.body();
                    setupTransportPlanningList(planningList);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                break;
            case SHIPPINGORDERLIST:
                List<ShippingHeader> orderHeaders = (List<ShippingHeader>) response.body();
                // A null or empty list only hides the progress dialog and shows a toast; a
                // non-empty list is put in a Bundle under the ordersList key and opens
                // ShippingOrdersViewActivity.
                if (orderHeaders != null && !orderHeaders.isEmpty()) {
                    Intent intent = new Intent(getmContext(), ShippingOrdersViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(getResources().getString(R.string.ordersList),
                            (Serializable) orderHeaders);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    hideProgressDialog();
                    Toast.makeText(getmContext(), R.string.noShippingOrders, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case PRINTERLIST:
                List<String> printers = (List<String>) response.body();
                // With no printers the flow stops at a toast and no labels are printed.
                if (printers != null && !printers.isEmpty()) {
                    printerDialog = new ComboPrinterDialog(mContext, printers, this);
                    printerDialog.show();
                } else {
                    Toast.makeText(mContext, R.string.noPrinters, Toast.LENGTH_SHORT).show();
                }
                break;
            case AUTOBLOCKED:
                // A shipment blocked for missing sales items must drop out of the list, so the
                // list is reloaded.
                refreshOrdersList();
                break;
            case PRINTINGCOMPLETE:
                Integer isSuccess = (Integer) response.body();
                // A body of 1 means printed: the dialog names the printer, and its button reloads
                // the list. Any other number shows the print error toast.
                if (isSuccess == 1) {
                    ComboDialog.renderAlertDialog(mContext, null,
                            getString(R.string.shipmentSSCCPrinted, selectedPrinter), v -> refreshOrdersList());
                } else {
                    Toast.makeText(mContext, R.string.error_print, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both return false, so search text events are left to the default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Called by updateShippingHeaders with the selected shipments before the request is sent.
     */
    protected abstract void updateStatus(List<ShippingHeader> selectedHeaders);

}

package be.rennetra.combowarehouse.core.cross.structure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import be.rennetra.combowarehouse.entities.StatusEntity;
import be.rennetra.combowarehouse.enums.ProcessingFrom;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderItem;
import be.rennetra.combowarehouse.utilities.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Header over items of type I, where the default methods derive tabs, intents, filtered lists and
 * assignability from the abstract getters.
 */
public interface OrderHeader<I extends OrderItem> extends Convertable {

    /**
     * The header is assignable if no team or no picker is set, or if the picker is not the current user
     *
     * @return true if the order is assignable, false otherwise
     */
    default boolean isOrderAssignable() {
        // The user id is read before any check, so a user detail entity must exist even when team
        // or picker is unset.
        String currentUser = Utils.getUserDetailEntity().getUserId();
        if ((getTeam() == null) || (getPicker() == null))
            return true;

        // Team and picker are both set here, so the result depends only on whether the picker is
        // someone other than the current user.
        return ((getTeam() != null) && (!getPicker().equals(currentUser)));
    }

    /**
     * @return true if the order is editable, false otherwise
     */
    default boolean isOrderEditable() {
        return !isOrderAssignable();
    }

    /**
     * Open takes precedence over in progress, which takes precedence over started, and null is
     * returned when no item is in any of these states.
     */
    default StatusReference getDefaultStatusTab() {
        if (isAnyItemOpen()) {
            return StatusReference.open;
        } else if (isAnyItemInProgress()) {
            return StatusReference.inProgress;
        } else if (isAnyItemStarted()) {
            return StatusReference.started;
        } else {
            return null;
        }
    }

    default Intent getIntentForItemsView(Context context, HashMap<String, ProcessingFrom> barcodeValuePairHashMap, ArrayList<OrderItem> orderItems) {
        Intent intent = getItemsViewIntent(context);

        Bundle bundle = new Bundle();
        bundle.putSerializable("orderItems", orderItems);
        bundle.putSerializable("barcodeValuePair", barcodeValuePairHashMap);
        bundle.putString("subTitle", getSubTitle());

        if (this instanceof PickingOrderHeader) {
            bundle.putSerializable("latestContainer", ((PickingOrderHeader) this).getLatestContainer());
        }
        // The bundle entries and the extras below all end up in the same intent extras.
        intent.putExtras(bundle);

        intent.putExtra("headerID", getHeaderId());
        intent.putExtra("orderNumber", getOrderNr());
        // This flag is the inverse of assignability at the moment the intent is built.
        intent.putExtra("isItemsEditable", isOrderEditable());

        return intent;
    }

    String getSubTitle();

    default ArrayList<OrderItem> getOrderItemsByStatus(StatusReference statusReference) {
        ArrayList<OrderItem> filteredOrderItems = new ArrayList<>();
        // This starts true, so headers that are not picking headers consider every item.
        boolean isFiltered = true;

        for (I orderItem : getOrderItems()) {
            // For picking headers, a top-level item is skipped when it is linked to a production
            // batch, and items with a parent reuse the value set by the last top-level item before
            // them.
            if (this instanceof PickingOrderHeader && orderItem.getParentItem() == null) {
                isFiltered = !((PickingOrderItem) orderItem).isLinkedToProductionBatch();
            }
            if (isFiltered) {
                // Any other status reference adds nothing, so the result is an empty list.
                switch (statusReference) {
                    case open:
                        // Open covers both the initial and the generated states.
                        if ((orderItem.getItemStatus().getState().isInitial()) || (orderItem.getItemStatus().getState().isGenerated()))
                            filteredOrderItems.add(orderItem);
                        break;
                    case inProgress:
                        if (orderItem.isInProgress()) {
                            filteredOrderItems.add(orderItem);
                        }
                        break;
                    case started:
                        if (orderItem.isStarted()) {
                            filteredOrderItems.add(orderItem);
                        }
                        break;
                }
            }
        }
        return filteredOrderItems;
    }

    /**
     * @return the barcode of the order
     */
    String getBarcode();

    /**
     * @return the SSCC of the order
     */
    String getSscc();

    /**
     * @return true if the order has been scanned on the home screen, false otherwise
     */
    boolean isScannedOnHomeScreen();

    /**
     * Set the boolean whether the order has been scanned on the home screen or not
     */
    void setScannedOnHomeScreen(boolean b);

    /**
     * @return the appropriate Intent (related to the implementing class) for the items activity
     */
    Intent getItemsViewIntent(Context context);

    /**
     * @return true if one of the order items is open, false otherwise
     */
    boolean isAnyItemOpen();

    /**
     * @return true if one of the order items is started, false otherwise
     */
    boolean isAnyItemStarted();

    /**
     * @return true if one of the order items is in progress, false otherwise
     */
    boolean isAnyItemInProgress();

    /**
     * @return the order number
     */
    String getOrderNr();

    /**
     * Set the team member to the header
     */
    void setTeam(String teamMember);

    /**
     * Set the current status tab position of the header
     */
    void setCurrentStatusTab(StatusReference tabPos);

    /**
     * @return the current status tab position of the header
     */
    StatusReference getCurrentStatusTab();

    /**
     * @return the team member assigned to the order
     */
    String getTeam();

    /**
     * @return the order header id
     */
    String getHeaderId();

    /**
     * @return the order priority
     */
    Boolean getPriority();

    /**
     * @return a list of order items
     */
    List<I> getOrderItems();

    /**
     * @return the current status of the order
     */
    StatusEntity getHeaderStatus();

    /**
     * @return the picker assigned to the order
     */
    String getPicker();

    /**
     * This comparator first puts the orders that have been scanned on the home screen.
     * Then come the orders picked by the current user; orders within each group go by order number.
     */
    class OrderComparator implements Comparator<OrderHeader> {
        public int compare(OrderHeader order1, OrderHeader order2) {
            if (order1.isScannedOnHomeScreen() && !order2.isScannedOnHomeScreen())
                return -1;
            else if (order2.isScannedOnHomeScreen() && !order1.isScannedOnHomeScreen()) {
                return 1;
            }
            String userId = Utils.getUserDetailEntity().getUserId();
            boolean pickedByMe1 = userId.equals(order1.getPicker());
            if (pickedByMe1 != userId.equals(order2.getPicker())) {
                return pickedByMe1 ? -1 : 1;
            }
            return order1.getOrderNr().compareTo(order2.getOrderNr());
        }
    }
}

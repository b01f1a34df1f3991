/*
 * Binds one order header, either a picking order or a delivery, to a row of a RecyclerView list.
 * The constructor makes the holder the click listener of the whole row. It then calls mapItems,
 * which looks up every child view, saves the assign button's layout label and hides the optional
 * layouts. The adapter calls setData on every bind: it stores the order and rewrites the border,
 * labels, dates, priority icon, assignee, status and assign button. Row clicks send the stored
 * order to the ItemListener, and assign button clicks send the bound item; with no listener set,
 * both do nothing.
 */
package be.rennetra.combowarehouse.core.cross.structure;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.OrdersViewAdapter;
import be.rennetra.combowarehouse.model.DeliveryHeader;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import lombok.Getter;

public class OrderHeaderViewHolder<T extends OrderHeader> extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Getter
    protected T order;
    protected CardView cardView;
    protected TextView orderNumberTv;
    protected TextView orderNumber;
    protected TextView supplier;
    protected TextView dateText;
    protected TextView date;
    protected TextView timeText;
    protected TextView time;
    protected ImageView priorityYes;
    protected TextView priorityNo;
    protected LinearLayout assignedToLyt;
    protected TextView assignedTo;
    protected LinearLayout statusLyt;
    protected TextView status;
    protected ImageView overlayCheck;
    protected OrdersViewAdapter.ItemListener mListener;
    Context mContext;
    protected Button assignOrderButton;
    protected Button assignTransportButton;
    /**
     * The assign button's label as inflated from the layout. setData restores it when a reused row
     * no longer needs the "assign to me" label.
     */
    private CharSequence assignOrderDefaultText;
    protected LinearLayout transportPlanningLayout, assignTransportLayout, orderDateLyt, priorityLyt, priorityImgLyt,
            pickingIconLyt, shipmentDetailsLyt, supplierDetailsLyt;
    protected TextView transportPlanningTv;
    protected ImageView mPickingImage;

    public OrderHeaderViewHolder(View view, Context mContext, OrdersViewAdapter.ItemListener mListener) {
        super(view);
        view.setOnClickListener(this);
        mapItems(view, mContext, mListener);
        this.mListener = mListener;
    }

    /**
     * Called once from the constructor, so every view field is set before the first setData.
     * Because it is protected and called from the constructor, a subclass override runs before
     * that subclass's own field initializers.
     */
    protected void mapItems(View view, Context mContext, OrdersViewAdapter.ItemListener mListener){
        cardView = view.findViewById(R.id.rowCardView);
        orderNumberTv = view.findViewById(R.id.orderNumberTv);
        orderNumber = view.findViewById(R.id.orderNumber);
        supplier = view.findViewById(R.id.supplier);
        dateText = view.findViewById(R.id.dateText);
        date = view.findViewById(R.id.date);
        timeText = view.findViewById(R.id.timeText);
        time = view.findViewById(R.id.time);
        priorityYes = view.findViewById(R.id.priorityYes);
        priorityNo = view.findViewById(R.id.priorityNo);
        assignedTo = view.findViewById(R.id.assignedTo);
        status = view.findViewById(R.id.status);
        overlayCheck = view.findViewById(R.id.overlayCheck);
        this.mContext = mContext;
        this.mListener = mListener;
        assignOrderButton = view.findViewById(R.id.assignOrderBtn);
        // The label is read here, before any setData call can overwrite it.
        assignOrderDefaultText = assignOrderButton.getText();
        transportPlanningTv = view.findViewById(R.id.transportPlanning);
        assignTransportButton = view.findViewById(R.id.assignBtn);
        transportPlanningLayout = view.findViewById(R.id.transportPlanningLayout);
        assignTransportLayout = view.findViewById(R.id.assignTransportLyt);
        orderDateLyt = view.findViewById(R.id.orderDateLyt);
        priorityLyt = view.findViewById(R.id.priorityLyt);
        priorityImgLyt = view.findViewById(R.id.priorityImgLyt);
        pickingIconLyt = view.findViewById(R.id.pickingIconLyt);
        mPickingImage = view.findViewById(R.id.pickingImage);
        assignedToLyt = view.findViewById(R.id.assignedToLyt);
        statusLyt = view.findViewById(R.id.statusLyt);
        shipmentDetailsLyt = view.findViewById(R.id.shipmentDetailsLyt);
        supplierDetailsLyt = view.findViewById(R.id.supplierDetailsLyt);

        // These layouts are hidden once, at creation. setData turns only the supplier details back
        // on, and only for delivery headers.
        shipmentDetailsLyt.setVisibility(View.GONE);
        supplierDetailsLyt.setVisibility(View.GONE);
        transportPlanningLayout.setVisibility(View.GONE);
        assignTransportLayout.setVisibility(View.GONE);
        priorityLyt.setVisibility(View.GONE);
    }

    /**
     * Every visual property that one order can change is set again on each call, because the
     * holder is reused for other rows.
     */
    public void setData(T item) {
        order = item;
        // Setting the foreground to null removes a selection border that a previously bound order
        // left behind.
        if (item.isScannedOnHomeScreen()) {
            cardView.setForeground(ContextCompat.getDrawable(mContext, R.drawable.selected_order_border));
        } else {
            cardView.setForeground(null);
        }

        orderNumber.setText(item.getOrderNr());
        // For a picking order, date and time both show "not available" when the due date is null
        // or empty. Otherwise the time comes from getDueDateTime.
        if(item instanceof PickingOrderHeader){
            orderNumberTv.setText(R.string.pickingOrderNumber);
            dateText.setText(mContext.getResources().getString(R.string.dueDate));
            timeText.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            PickingOrderHeader pickingOrderHeader = (PickingOrderHeader) item;
            if (pickingOrderHeader.getDueDate() != null && !pickingOrderHeader.getDueDate().isEmpty()) {
                this.date.setText(pickingOrderHeader.getDueDate());
                this.time.setText(pickingOrderHeader.getDueDateTime());
            } else {
                this.date.setText(mContext.getResources().getString(R.string.notAvailable));
                this.time.setText(mContext.getResources().getString(R.string.notAvailable));
            }
            // This sets the type icon. For a type the switch does not list, the icon from an
            // earlier bind stays.
            setPickingTypeImage(pickingOrderHeader);
        }

        // A delivery shows its delivery date as is, with no empty check, and makes the supplier
        // row visible.
        if(item instanceof DeliveryHeader){
            orderNumberTv.setText(R.string.deliveryOrderNumber);
            dateText.setText(mContext.getResources().getString(R.string.deliveryDate));
            this.date.setText(((DeliveryHeader)item).getDeliveryDate());
            supplierDetailsLyt.setVisibility(View.VISIBLE);
            this.supplier.setText((((DeliveryHeader)item).getSupplier()));
        }

        // The priority is a Boolean, so null counts as no priority. GONE is set explicitly so that
        // a reused row loses an earlier priority icon.
        if (item.getPriority() != null && item.getPriority()) {
            priorityImgLyt.setVisibility(View.VISIBLE);
        } else {
            priorityImgLyt.setVisibility(View.GONE);
        }

        // The picker wins over the team, and an empty string counts as missing. For example,
        // picker "" and team "A" shows "A"; if both are null or empty, the row shows the "not
        // assigned" text.
        if (item.getPicker() != null && !item.getPicker().isEmpty()) {
            this.assignedTo.setText(item.getPicker());
        } else if (item.getTeam() != null && !item.getTeam().isEmpty()) {
            this.assignedTo.setText(item.getTeam());
        } else {
            this.assignedTo.setText(mContext.getResources().getString(R.string.not_assigned));
        }
        this.status.setText(item.getHeaderStatus().getId());

        // The button is shown for assignable orders whose state is not expected. With a team set,
        // its label becomes "assign to me". It is hidden otherwise.
        if (item.isOrderAssignable()) {
            if (!item.getHeaderStatus().getState().isExpected()) {
                assignOrderButton.setVisibility(View.VISIBLE);
                if (item.getTeam() != null && !item.getTeam().isEmpty()) {
                    assignOrderButton.setText(mContext.getResources().getString(R.string.assignToMe));
                } else {
                    assignOrderButton.setText(assignOrderDefaultText);
                }
            } else {
                assignOrderButton.setVisibility(View.GONE);
            }
        } else {
            assignOrderButton.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind and captures this item. It reports the clicked
        // view's full resource name, in the form "package:id/entry", so the listener can tell
        // which button was pressed.
        assignOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemButtonClick(v.getResources().getResourceName(v.getId()), item);
            }
        });
    }

    /**
     * A null picking type makes the enum switch throw a NullPointerException.
     */
    private void setPickingTypeImage(PickingOrderHeader pickingType){
        switch (pickingType.getPickingType()) {
            case SalesOrderPicking:
                mPickingImage.setImageResource(R.drawable.ic_sales_picking);
                break;
            case MaterialToMachine:
                mPickingImage.setImageResource(R.drawable.ic_material_machine_picking);
                break;
            case DeliveredProductToStock:
                mPickingImage.setImageResource(R.drawable.ic_delivery_picking);
                break;
            case FinishedProductToStock:
                mPickingImage.setImageResource(R.drawable.ic_finished_product_picking);
                break;
            case Relocation:
                mPickingImage.setImageResource(R.drawable.ic_relocation);
                break;
        }
    }

    /**
     * This sends the order from the last setData call, which is still null if the row has not been
     * bound yet.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(order);
    }
}

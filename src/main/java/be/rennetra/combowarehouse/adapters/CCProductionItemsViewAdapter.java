/*
 * Lists AndroidIdCCValueStructure items in a RecyclerView, one row per item. Each row shows a
 * product name and, when known, a characteristic name, value and unit. onCreateViewHolder inflates
 * the row layout, onBindViewHolder hands the item at a position to its ViewHolder, and a tap
 * anywhere on a row sends that row's current item to the optional ItemListener. The list belongs
 * to the caller, and rows follow its size and order.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.AndroidIdCCValueStructure;
import be.rennetra.combowarehouse.utilities.Utils;

import java.util.List;

public class CCProductionItemsViewAdapter extends RecyclerView.Adapter<CCProductionItemsViewAdapter.ViewHolder> {


    public interface ItemListener {
        void onItemClick(AndroidIdCCValueStructure item);
    }
    /**
     * Held by reference, so changes the caller makes show up only after this adapter is notified
     * of them.
     */
    private final List<AndroidIdCCValueStructure> androidIdCCValueStructures;
    private final Context mContext;
    private final ItemListener mListener;

    public CCProductionItemsViewAdapter(Context mContext, List<AndroidIdCCValueStructure> androidIdCCValueStructures, ItemListener listener) {
        this.androidIdCCValueStructures = androidIdCCValueStructures;
        this.mContext = mContext;
        this.mListener = listener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView, which then attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.cc_production_order_items_view_row,
                parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(androidIdCCValueStructures.get(position));
    }

    @Override
    public int getItemCount() {
        return androidIdCCValueStructures.size();
    }

    /**
     * Looks up the four text views once per row and keeps the bound item, so a click can report
     * it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView productName;
        final TextView characteristicName;
        final TextView characteristicValue;
        final TextView characteristicUnit;
        /**
         * Replaced on each bind, so after recycling a tap reports the newly bound item.
         */
        AndroidIdCCValueStructure item;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole row is clickable, not only one of its text views.
            itemView.setOnClickListener(this);
            productName = itemView.findViewById(R.id.productName);
            characteristicName = itemView.findViewById(R.id.characteristicName);
            characteristicValue = itemView.findViewById(R.id.characteristicValue);
            characteristicUnit = itemView.findViewById(R.id.characteristicUnit);
        }

        void setData(AndroidIdCCValueStructure item) {
            this.item = item;
            productName.setText(Utils.capitalizeWord(item.getDescription()));
            // Holders are reused for other positions, so all three optional views are cleared
            // first. Without this, a row for an item with no characteristic would keep the
            // previous item's name, unit or value.
            characteristicName.setText("");
            characteristicUnit.setText("");
            characteristicValue.setText("");
            // Name and unit are written only when present. When they are absent, the views stay
            // empty.
            if(item.getCharacteristicEntity() != null ) {
                // The name gets a trailing " :" so it reads as a label before the value.
                String title = Utils.capitalizeWord(item.getCharacteristicEntity().getDescription())+" :";
                characteristicName.setText(title);
                if (item.getCharacteristicEntity().getUnit() != null )
                {
                    String unit = item.getCharacteristicEntity().getUnit().getDescription();
                    characteristicUnit.setText(unit);
                }
            }
            // A null value leaves the value view empty.
            if(item.getCharacteristicValue() != null ) {
                characteristicValue.setText(item.getCharacteristicValue());
            }
        }
        @Override
        public void onClick(View view) {
            // With no listener, a tap does nothing.
            if (mListener != null) mListener.onItemClick(item);
        }
    }
}

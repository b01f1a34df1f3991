/*
 * Shows container types as text buttons and marks the selected one with a check overlay. getView
 * binds each row from buttonItems. A tap first tells the ContainerTypeClickListener, then marks
 * only that entry selected and redraws every row, so the selection state lives in the entities
 * themselves. addItems swaps in a new list and redraws.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.ContainerTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class ButtonAdapter extends ArrayAdapter<ContainerTypeEntity> {


    private Context mContext;
    /**
     * Layout inflated for each new row; it must contain the textView and overlayCheck views that
     * getView looks up.
     */
    int layout_resource;
    public interface ContainerTypeClickListener<ContainerTypeEntity> {
        void onButtonClick(be.rennetra.combowarehouse.entities.ContainerTypeEntity containerTypeEntity);
    }

    ContainerTypeClickListener containerTypeClickListener;
    List<ContainerTypeEntity> buttonItems = new ArrayList();

    public ButtonAdapter(@NonNull Context context, int textViewResourceId, @NonNull List<ContainerTypeEntity> objects,
                            ContainerTypeClickListener containerTypeClickListener) {
        super(context, textViewResourceId, objects);
        this.buttonItems = objects;
        mContext = context;
        this.layout_resource = textViewResourceId;
        this.containerTypeClickListener = containerTypeClickListener;
    }

    /**
     * A null list is replaced with an empty one, so callers never get null back.
     */
    public List<ContainerTypeEntity> getButtonItems() {
        if (this.buttonItems == null) {
            this.buttonItems = new ArrayList<>();
        }
        return buttonItems;
    }

    /**
     * Replaces the list rather than appending, and the caller's list becomes the one that later
     * clicks change.
     */
    public void addItems(List<ContainerTypeEntity> items)
    {
        this.buttonItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The count comes from buttonItems, so after addItems the number of rows follows the new
        // list.
        return this.buttonItems.size();
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        if(view == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            // Inflation happens only when there is no row to reuse; a reused row skips it and is
            // rebound below.
            view = layoutInflater.inflate(layout_resource, null);
        }
        TextView tv = view.findViewById(R.id.textView);
        ImageView overlayCheck = view.findViewById(R.id.overlayCheck);
        // Visibility is set on every bind, so a reused row never keeps the check of its previous
        // item.
        overlayCheck.setVisibility(this.buttonItems.get(position).isSelected() ? View.VISIBLE : View.GONE);
        tv.setText(this.buttonItems.get(position).getDescription());
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener runs before the flags change, so it still sees the previous
                // selection.
                containerTypeClickListener.onButtonClick(buttonItems.get(position));
                // Only the clicked container type stays selected
                buttonItems.get(position).setSelected(true);
                // Entries are matched by id, so any other entry with the same id as the clicked
                // one is left as it was.
                for (ContainerTypeEntity item : buttonItems) {
                    if (!item.getId().equals(buttonItems.get(position).getId()))
                    {
                        item.setSelected(false);
                    }
                }
                // Redraws all rows so every check overlay matches the new flags.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

}

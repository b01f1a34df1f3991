/*
 * Backs an image grid. Each row loads its path string through Glide and shows a check overlay when
 * the image is marked for deletion. The marks live on each ImageItem. toggleDeletion flips one
 * mark and updates its row at once, deleteSelectItems removes all marked items, and resetViews
 * clears every mark; the last two redraw the grid.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import be.rennetra.combowarehouse.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends ArrayAdapter<ImageAdapter.ImageItem> {


    private Context mContext;
    int layout_resource;

    /**
     * Pairs an image path with its deletion mark; a new item starts unmarked.
     */
    public static class ImageItem {
        private boolean isDeletable;

        public boolean isDeletable() {
            return isDeletable;
        }

        public void setDeletable(boolean deletable) {
            isDeletable = deletable;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        private String path;



        public ImageItem(String path) {
            this.path = path;
        }

    }

    List<ImageItem> imageItems = new ArrayList<>();

    public ImageAdapter(Context context, int textViewResourceId, List<ImageItem> objects) {
        super(context, textViewResourceId, objects);
        this.imageItems = objects;
        mContext = context;
        layout_resource = textViewResourceId;
    }

    /**
     * A null list is replaced with an empty one, so addItem can always append.
     */
    public List<ImageAdapter.ImageItem> getImageItems() {
        if (this.imageItems == null) {
            this.imageItems = new ArrayList<>();
        }
        return imageItems;
    }

    /**
     * Appends without notifying, so the grid shows the new item only at its next redraw, for
     * example one started by notifyDataSetChanged.
     */
    public void addItem(ImageAdapter.ImageItem imageItem)
    {
        getImageItems().add(imageItem);
    }

    public void deleteSelectItems() {
        // Removes every marked item in one pass; if none are marked the list stays the same, but
        // the grid still redraws.
        imageItems.removeIf(i -> i.isDeletable);
        notifyDataSetChanged();
    }

    public void resetViews() {
        for (ImageItem item:getImageItems()) {
            item.setDeletable(false);
        }
        notifyDataSetChanged();
    }

    public String getImagePath (int position) {
        ImageItem item = imageItems.get(position);
        // A null entry gives null instead of throwing; a position out of range still throws.
        return item != null ? item.getPath() :  null;
    }

    @Override
    public int getCount()
    {
        return imageItems.size();
    }

    /**
     * Only the given row view is updated, with no full redraw, so view must be the row currently
     * showing this position.
     */
    public void toggleDeletion(int position, View view) {
        imageItems.get(position).setDeletable(!imageItems.get(position).isDeletable);
        overlay(view, imageItems.get(position).isDeletable);
    }

    public void overlay(View view, boolean show) {
        ImageView overlayCheck = view.findViewById(R.id.overlayCheck);
        if (show) {
            overlayCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
            overlayCheck.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {

        if(view == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layout_resource, null);
        }
        ImageView iv = view.findViewById(R.id.imageView);

        ImageItem imageItem = imageItems.get(position);
        // The mark is applied on every bind, so a reused row does not keep another image's check.
        overlay(view, imageItem.isDeletable);

            // With a null path Glide is not called, and the ImageView is left as it was.
            if(imageItem.path != null ) {
                Glide
                    .with(mContext)
                    .load(imageItem.path)
                    .into(iv);

            }

        return view;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
}

/*
 * Adds the same pixel gap on all four sides of every RecyclerView item, read once from a dimension
 * resource. Neighbouring items are therefore separated by twice the offset, while the list's outer
 * edges get a single offset.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    private ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // getDimensionPixelSize converts the dimension to whole pixels.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces whatever the superclass set, so every side gets exactly mItemOffset.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}

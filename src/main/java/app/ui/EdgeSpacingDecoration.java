/*
 * Adds the same gap to the right and bottom edges of every RecyclerView item except the last, so
 * neighbours are separated on both axes.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int edgeSpacing;

    public EdgeSpacingDecoration(int edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state
    ) {
        final int postition = parent.getChildAdapterPosition(view);
        final int itemCount = parent.getAdapter().getItemCount();
        // Example: with 4 items, positions 0 to 2 receive edgeSpacing pixels on both right and
        // bottom, and position 3 keeps zero offsets.
        final boolean isLastItem = postition == itemCount - 1;
        // Apply spacing to all items except the last one
        if (!isLastItem) outRect.bottom = outRect.right = edgeSpacing;
    }
}

/*
 * Adds a fixed bottom gap under every RecyclerView item except the final one, so items are
 * separated without extra space after the end of the list.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int bottomSpacing;

    /**
     * The spacing is a pixel value, because RecyclerView item offsets are measured in pixels.
     */
    public BottomSpacingDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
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
        // Example: with 5 items, positions 0 to 3 get the gap and position 4, which equals 5 - 1,
        // gets none.
        final boolean isLastItem = postition == itemCount - 1;
        // Apply spacing to all items except the last one
        if (!isLastItem) {
            // RecyclerView passes outRect in zeroed, so the last item keeps no bottom offset.
            outRect.bottom = bottomSpacing;
        }
    }
}

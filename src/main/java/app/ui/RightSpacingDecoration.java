package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds right spacing between horizontal items but not after the last item.
 */
public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int rightSpacing;

    public RightSpacingDecoration(int rightSpacing) {
        this.rightSpacing = rightSpacing;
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
        final boolean isLastItem = postition == itemCount - 1;
        // Apply spacing to all items except the last one
        if (!isLastItem) outRect.right = rightSpacing;
    }
}

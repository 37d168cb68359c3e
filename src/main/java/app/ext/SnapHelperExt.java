/*
 * Finds the adapter position a snapping RecyclerView rests on by asking the SnapHelper for its
 * snap view and mapping that view back through the layout manager.
 */
package app.ext;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Position helpers for a RecyclerView that snaps its items.
 */
public final class SnapHelperExt {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SnapHelperExt() {
    }

    /**
     * The adapter position of the view the helper currently snaps to, or NO_POSITION when the list
     * has no layout manager or no view to snap to.
     */
    public static int getSnapPosition(SnapHelper snapHelper, RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return RecyclerView.NO_POSITION;
        }
        // getPosition gives the adapter position of the item the view shows, so the result indexes
        // the adapter's data.
        return layoutManager.getPosition(snapView);
    }
}

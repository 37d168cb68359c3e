/*
 * Watches a RecyclerView paired with a SnapHelper and reports positions to a font preview listener
 * in two ways. While scrolling, onPositionSelected fires each time the snapped item changes. When
 * scrolling stops, onPositionChanged fires with the settled position. snapPosition remembers the
 * last reported position, so repeated scroll events for the same item are dropped.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import app.ext.SnapHelperExt;
import app.ui.adapters.FontAdapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public final class SnapPageListener extends RecyclerView.OnScrollListener {

    private final SnapHelper snapHelper;
    private int snapPosition;
    private FontAdapter.FontPreviewListener listener;

    public SnapPageListener(SnapHelper snapHelper, FontAdapter.FontPreviewListener listener) {
        Intrinsics.checkNotNullParameter(snapHelper, "snapHelper");

        this.snapHelper = snapHelper;
        this.listener = listener;
        // The starting value -1 means the first scroll event reports any snap position other than
        // -1.
        this.snapPosition = -1;
    }

    /**
     * Dispatch only when the snap target changes.
     */
    private void dispatchSnapChanged(RecyclerView recyclerView) {
        int position = SnapHelperExt.getSnapPosition(this.snapHelper, recyclerView);
        if (this.snapPosition == position) {
            return;
        }

        FontAdapter.FontPreviewListener listener = this.listener;
        if (listener != null) {
            listener.onPositionSelected(position);
        }
        // This is updated after dispatch, so the next onScrolled call that lands on the same
        // position returns early.
        this.snapPosition = position;
    }

    /**
     * Unlike dispatchSnapChanged, this always notifies and leaves snapPosition alone, so settling
     * again on the same item reports again.
     */
    private void dispatchSettled(RecyclerView recyclerView) {
        int position = SnapHelperExt.getSnapPosition(this.snapHelper, recyclerView);
        FontAdapter.FontPreviewListener listener = this.listener;
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        dispatchSnapChanged(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // Only the idle state triggers a report; dragging and settling states are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            dispatchSettled(recyclerView);
        }
    }
}

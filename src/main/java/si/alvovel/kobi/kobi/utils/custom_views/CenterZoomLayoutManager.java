package si.alvovel.kobi.kobi.utils.custom_views;

import app.ui.adapters.LanguagePickerAdapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A linear layout manager that shrinks children by their distance from the middle, down to half
 * size, and in vertical mode tracks the nearest child's locale.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    private final float minScale = 0.5f;
    /**
     * The scale bottoms out at 90% of the half extent from the middle rather than at the edge.
     */
    private final float zoomFactor = 0.9f;
    private Locale locale;
    private int centerPosition = RecyclerView.NO_POSITION;
    private RecyclerView.Adapter adapter;
    /**
     * A weak reference, so the manager does not keep its Context alive; get() is dereferenced
     * unchecked when recolouring.
     */
    private WeakReference contextRef;

    public CenterZoomLayoutManager(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        locale = new Locale("");
    }


    /**
     * The position is a child index among attached views, not an adapter position.
     */
    private void updateCenterItem(int position) {
        // Recolouring and the locale lookup run only when the centred item changes, told by its
        // adapter position: a child index stays the same when the wheel recycles a row.
        View centered = getChildAt(position);
        int adapterPosition = centered != null ? getPosition(centered) : RecyclerView.NO_POSITION;
        if (adapterPosition != centerPosition) {
            //reset the text color of all items
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                TextView tv = c.findViewById(2131362655);
                if (tv != null){
                    tv.setTextColor(((Context)contextRef.get()).getResources().getColor(2131100184, null));
                }
            }

            //highlight the centered item
            View c = getChildAt(position);
            TextView tv = c.findViewById(2131362655);
            if ( tv != null) {
                tv.setTextColor(((Context) contextRef.get()).getResources().getColor(2131100186, null));
                // The cast assumes any adapter attached to this manager is a
                // LanguagePickerAdapter.
                LanguagePickerAdapter a = (LanguagePickerAdapter) this.adapter;
                if (a != null){
                    locale = a.localeForName(tv.getText().toString());
                }
            }
        }
        centerPosition = adapterPosition;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Make scrolling work in the horizontal direction only
        if (getOrientation() == HORIZONTAL) {

            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);

            // Horizontal scrolling rescales the children but never updates the centred item or the
            // locale.
            float midpoint = getWidth() / 2f;
            float zoomCenter = midpoint * zoomFactor;

            for (int i = 0; i < getChildCount(); i++) {

                View child = getChildAt(i);

                float childMidpoint =
                        (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f;

                float d = Math.min(zoomCenter, Math.abs(midpoint - childMidpoint));

                // Linear from 1 at the middle to minScale at zoomCenter or beyond; with a width
                // of 1000, zoomCenter is 450, so a child 225 px off centre scales to 0.75.
                float scale = 1f + (minScale - 1) * (d - 0f) / (zoomCenter - 0);

                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return scrolled;
        } else {
            return 0;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Make scrolling work in the vertical direction only
        if (getOrientation() == VERTICAL) {

            int scrolled = super.scrollVerticallyBy(dy, recycler, state);

            float midpoint = getHeight() / 2f;
            float zoomCenter = midpoint * zoomFactor;

            // Track the child with the largest scale factor
            float maxScale = 0f;
            // Stays 0 when there are no children, so child 0 is the default centre.
            int maxScaleItem = 0;

            for (int i = 0; i < getChildCount(); i++) {

                View child = getChildAt(i);

                float childMidpoint =
                        (getDecoratedBottom(child) + getDecoratedTop(child)) / 2f;

                float d = Math.min(zoomCenter, Math.abs(midpoint - childMidpoint));

                float scale = 1f + (minScale - 1) * (d - 0f) / (zoomCenter - 0);

                child.setScaleX(scale);
                child.setScaleY(scale);

                if(scale > maxScale){
                    maxScaleItem = i;
                    maxScale = scale;
                }
            }

            updateCenterItem(maxScaleItem);
            return scrolled;
        } else {
            return 0;
        }
    }

    // The centred language counts from the first layout on, also when the wheel is not scrolled.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scrollVerticallyBy(0, recycler, state);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        this.adapter = newAdapter;
    }

    public Locale getLocale() {
        return locale;
    }
}

/*
 * Presents the loaded themes as an endless horizontal carousel of images. getItemCount reports
 * Integer.MAX_VALUE and every position is mapped into the theme list with position % size, so the
 * themes repeat as the user scrolls. Tapping an image reports the id of the wrapped theme to an
 * ItemClickListener. When attached to a RecyclerView with a LinearLayoutManager, a scroll listener
 * rescales each visible item by its distance from the screen centre.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ThemeUtils;

import java.util.ArrayList;

import si.alvovel.kobi.kobi.R;

public class CarouselAdapter extends RecyclerView.Adapter {

    /**
     * Filled once in the constructor from ThemeUtils.loadThemes; every access indexes it with
     * position modulo its size.
     */
    ArrayList items = new ArrayList();

    /**
     * May be null; onItemClick checks it before reporting.
     */
    ItemClickListener clickListener;

    public CarouselAdapter(Context context, ItemClickListener clickListener) {
        this.clickListener = clickListener;
        items.addAll(ThemeUtils.loadThemes(context));
    }


    /**
     * The context must be an Activity or the cast throws. getRealSize gives the full display size
     * without subtracting system decorations.
     */
    public static Point getScreenSize(Context context) {
        Point screenSize = new Point();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        return screenSize;
    }


    public interface ItemClickListener {
        void onClick(int id, View view);

    }

    /**
     * Worked example: with 7 themes, position 15 maps to 15 % 7 = 1 and reports the id of theme 1.
     */
    private void onItemClick(int position, CarouselViewHolder holder,
                             View view) {
        if (clickListener != null)
            if (position % items.size() < items.size()) {
                clickListener.onClick(((ThemeUtils) items.get(position % items.size())).id, view);
            } else {
                clickListener.onClick(ThemeUtils
                                .defaultTheme(holder.imageView.getContext())
                                .id,
                        view);
            }
    }


    /**
     * Clamps distance / halfWidth into [0, 1]. For example, a distance of 270 with halfWidth 540
     * gives 0.5, and any distance beyond halfWidth gives 1.
     */
    private float computeRatio(float distance, float halfWidth) {
        return Math.max(0, Math.min(1, distance / halfWidth));
    }

    public void bindItem(CarouselViewHolder holder, int position) {
        // Wraps the unbounded carousel position into the theme list to pick the image.
        Drawable drawable =
                ((ThemeUtils) items.get(position % items.size())).getDrawable();
        holder.imageView.setImageDrawable(drawable);

        // Replaced on every bind, so a recycled holder reports its current position.
        holder.imageView.setOnClickListener(view -> onItemClick(position, holder, view));
    }


    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(2131558464, parent, false);
        return new CarouselViewHolder(mView);
    }

    // Endless carousel: positions wrap around the theme list.
    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public static class CarouselViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.buddyImage);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Scaling needs LinearLayoutManager's visible-position queries; with any other layout
        // manager no scroll listener is added.
        if (!(lm instanceof LinearLayoutManager) || getItemCount() <= 0) return;
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Scales visible items up the closer they are to the screen centre.
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int leftPosition = llm.findFirstVisibleItemPosition();
                int rightPosition = llm.findLastVisibleItemPosition();
                // Holds half the screen width, used both as the screen's centre x and as the
                // distance at which shrinking stops.
                int width = getScreenSize(rv.getContext()).x / 2;

                // Also returns when only one item is visible (right equals left), so a lone item
                // keeps its last scale.
                if (leftPosition <= -1 || rightPosition <= -1 || rightPosition <= leftPosition) {
                    return;
                }

                for (int i = leftPosition; i <= rightPosition; i++) {
                    View chView = llm.findViewByPosition(i);
                    if (chView != null) {
                        // Finds each child's horizontal centre from its left edge plus half its
                        // width.
                        float viewWidth = ((float) chView.getWidth()) / 2f;
                        float centreView = viewWidth + chView.getX();
                        float ratio = computeRatio(Math.abs(width - centreView), width);
                        ratio = ratio - 0.1f;
                        ratio = ratio < 0 ? 0 : ratio;
                        // Worked example on a 1080 px screen (width 540): a 300 px child at x 390
                        // has its centre at 540, so ratio 0, then -0.1, clamped to 0, and it
                        // scales to 1.5. At x 0 its centre is 150, ratio about 0.72, then 0.62,
                        // and it scales to about 0.88. The scale therefore ranges from 0.6 to 1.5,
                        // and anything within a tenth of the half-width of the centre gets the
                        // full 1.5.
                        ratio = (float) (1.5 - ratio);
                        chView.setScaleX(ratio);
                        chView.setScaleY(ratio);
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because holders come from onCreateViewHolder.
        bindItem((CarouselViewHolder) holder, position);
    }
}

/*
 * Shows story decorators as image tiles in a ListAdapter whose submitted lists are diffed with
 * StoryDecoratorDiffCallback. Each view holder loads its decorator's image through CoverCache. On
 * a tap, it plays a success sound and hands the decorator and its current adapter position to the
 * onDecoratorSelected callback. The holder remembers which decorator it shows, so an image that
 * arrives after the holder was rebound is dropped.
 */
package app.ui.adapters;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import app.firestore.AudioPlayer;
import app.firestore.CoverCache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import si.alvovel.kobi.kobi.data_objects.open_ai.StoryDecoratorModel;

public final class StoryDecoratorAdapter extends ListAdapter<StoryDecoratorModel, RecyclerView.ViewHolder> {
    /**
     * Receives the tapped decorator and its position; it is set once at construction.
     */
    private final Function2<StoryDecoratorModel, Integer, Unit> onDecoratorSelected;

    public StoryDecoratorAdapter(final Function2<StoryDecoratorModel, Integer, Unit> selectedDecorator) {
        super(new StoryDecoratorDiffCallback());
        Intrinsics.checkNotNullParameter(selectedDecorator, "selectedDecorator");
        this.onDecoratorSelected = selectedDecorator;
    }

    public final Function2<StoryDecoratorModel, Integer, Unit> getOnDecoratorSelected() {
        return this.onDecoratorSelected;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The cast holds because onCreateViewHolder only creates DecoratorViewHolder instances.
        DecoratorViewHolder decoratorItem = (DecoratorViewHolder) holder;
        Object itemAtPosition = this.getItem(position);
        Intrinsics.checkNotNullExpressionValue(itemAtPosition, "getItem(position)");
        decoratorItem.bind((StoryDecoratorModel) itemAtPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558576, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new DecoratorViewHolder(view);
    }

    public final class DecoratorViewHolder extends RecyclerView.ViewHolder {
        /**
         * The decorator most recently bound; when an image load finishes, it is compared by
         * reference to tell whether the result still belongs to this holder.
         */
        private StoryDecoratorModel boundDecorator;

        public DecoratorViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }

        private static final void onDecoratorClick(StoryDecoratorModel decorator, View rootView, StoryDecoratorAdapter adapter, DecoratorViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(decorator, "$decorator");
            Intrinsics.checkNotNullParameter(rootView, "$rootView");
            Log.d("mydebug", "Pressed on decorator: " + decorator.getImage());

            AudioPlayer.companion.playSuccessSound(rootView.getContext());
            // getBindingAdapterPosition is read at click time, so it follows moves in the list; it
            // can be RecyclerView.NO_POSITION if the item was removed before the click is handled.
            adapter.getOnDecoratorSelected().invoke(decorator, holder.getBindingAdapterPosition());
        }

        public final void bind(final StoryDecoratorModel decorator) {
            Intrinsics.checkNotNullParameter(decorator, "decorator");
            // Set before the click listener and the load, so a later completion check compares
            // against this decorator.
            this.boundDecorator = decorator;

            ((ImageView) itemView.findViewById(2131362196)).setOnClickListener((v) -> {
                onDecoratorClick(decorator, itemView, StoryDecoratorAdapter.this, this, v);
            });

            CoverCache coverCache = CoverCache.instance;
            Context context = this.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "itemView.context");

            // Show the decorator image once it has been loaded
            coverCache.loadCover(context, decorator.getImage(), new Function1() {
                @Override
                public Object invoke(Object drawable) {
                    this.applyDrawable((Drawable) drawable);
                    return Unit.INSTANCE;
                }

                private void applyDrawable(Drawable drawable) {
                    // Example: the holder is bound to A and starts loading A's image, then is
                    // rebound to B. When A's drawable arrives, boundDecorator is B, so the
                    // drawable is skipped instead of overwriting B's image.
                    if (boundDecorator != decorator) {
                        return;
                    }
                    ((ImageView) itemView.findViewById(2131362196)).setImageDrawable(drawable);
                }
            });
        }
    }
}

/*
 * Tells DiffUtil how to compare StoryDecoratorModel items. Two items count as the same entry when
 * their images are equal, and as unchanged only when the whole models are equal. A model that
 * keeps its image but changes other fields is therefore rebound in place, not removed and
 * inserted.
 */
package app.ui.adapters;

import androidx.recyclerview.widget.DiffUtil;

import si.alvovel.kobi.kobi.data_objects.open_ai.StoryDecoratorModel;

import kotlin.jvm.internal.Intrinsics;

public final class StoryDecoratorDiffCallback extends DiffUtil.ItemCallback {

    @Override
    public boolean areContentsTheSame(Object obj, Object obj2) {
        return sameItem((StoryDecoratorModel) obj, (StoryDecoratorModel) obj2);
    }

    @Override
    public boolean areItemsTheSame(Object obj, Object obj2) {
        return sameImage((StoryDecoratorModel) obj, (StoryDecoratorModel) obj2);
    }

    /**
     * Uses the model's own equals through a null-safe comparison; DiffUtil calls this only for
     * pairs that sameImage already matched.
     */
    public boolean sameItem(StoryDecoratorModel storyDecoratorModel, StoryDecoratorModel storyDecoratorModel2) {
        Intrinsics.checkNotNullParameter(storyDecoratorModel, "oldItem");
        Intrinsics.checkNotNullParameter(storyDecoratorModel2, "newItem");
        return Intrinsics.areEqual(storyDecoratorModel, storyDecoratorModel2);
    }

    public boolean sameImage(StoryDecoratorModel storyDecoratorModel, StoryDecoratorModel storyDecoratorModel2) {
        Intrinsics.checkNotNullParameter(storyDecoratorModel, "oldItem");
        Intrinsics.checkNotNullParameter(storyDecoratorModel2, "newItem");
        // The double negation reduces to a null-safe equality of the two images, so two models
        // with null images count as the same item.
        return !(!Intrinsics.areEqual(storyDecoratorModel.getImage(), storyDecoratorModel2.getImage()));
    }
}

/*
 * Binds layout resource 2131558559 to an object holding its root ConstraintLayout and thirteen
 * views. These include a Lottie animation view, two CountAnimationTextView counters, two buttons,
 * four image views, two Guidelines and a title. Twelve of the views are found by resource ID, and
 * content is the root itself. inflate creates the tree and calls bind. bind looks the IDs up in
 * order and throws a NullPointerException naming the first one that returns null. The private
 * constructor runs only when every lookup succeeded, so a constructed binding has no null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.utils.custom_views.CountAnimationTextView;

/**
 * Binding whose {@link #getRoot root view} is a {@link ConstraintLayout} and
 * which holds the following views:
 * 
 * <ul>
 * <li>{@link LottieAnimationView .}{@link #animation animation}(as {@link #animation})
 * <li>{@link Button .}{@link #primaryButton primaryButton}(as {@link #primaryButton})
 * <li>{@link ImageView .}{@link #icon icon}(as {@link #icon})
 * <li>{@link ImageView .}{@link #badge badge}(as {@link #badge})
 * <li>{@link ImageView .}{@link #arrow arrow}(as {@link #arrow})
 * <li>{@link ShapeableImageView .}{@link #image image}(as {@link #image})
 * <li>{@link Guideline .}{@link #startGuideline startGuideline}(as {@link #startGuideline})
 * <li>{@link CountAnimationTextView .}{@link #countFirst countFirst}(as {@link #countFirst})
 * <li>{@link Button .}{@link #secondaryButton secondaryButton}(as {@link #secondaryButton})
 * <li>{@link ConstraintLayout .}{@link #content content}(as {@link #content})
 * <li>{@link TextView .}{@link #title title}(as {@link #title})
 * <li>{@link Guideline .}{@link #endGuideline endGuideline}(as {@link #endGuideline})
 * <li>{@link CountAnimationTextView .}{@link #countSecond countSecond}(as {@link #countSecond})
 * </ul>
 */
public final class LottieCounterBinding {
    /**
     * The root view of this binding.
     */
    private final ConstraintLayout root;
    public final LottieAnimationView animation;
    public final Button primaryButton;
    public final ImageView icon;
    public final ImageView badge;
    public final ImageView arrow;
    public final ShapeableImageView image;
    public final Guideline startGuideline;
    /**
     * Typed with the app's CountAnimationTextView class. bind's cast throws ClassCastException if
     * the view under that ID is a plain TextView or another class.
     */
    public final CountAnimationTextView countFirst;
    public final Button secondaryButton;
    /**
     * Same object as root, since bind assigns both from rootView.
     */
    public final ConstraintLayout content;
    public final TextView title;
    public final Guideline endGuideline;
    public final CountAnimationTextView countSecond;

    private LottieCounterBinding(final ConstraintLayout root,
            final LottieAnimationView animation, final Button primaryButton,
            final ImageView icon, final ImageView badge,
            final ImageView arrow, final ShapeableImageView image,
            final Guideline startGuideline,
            final CountAnimationTextView countFirst,
            final Button secondaryButton, final ConstraintLayout content,
            final TextView title, final Guideline endGuideline,
            final CountAnimationTextView countSecond) {
        this.root = root;
        this.animation = animation;
        this.primaryButton = primaryButton;
        this.icon = icon;
        this.badge = badge;
        this.arrow = arrow;
        this.image = image;
        this.startGuideline = startGuideline;
        this.countFirst = countFirst;
        this.secondaryButton = secondaryButton;
        this.content = content;
        this.title = title;
        this.endGuideline = endGuideline;
        this.countSecond = countSecond;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static LottieCounterBinding inflate(final LayoutInflater inflater,
            final ViewGroup parent, final boolean attachToParent) {
        // The parent only supplies layout parameters during inflation. attachToParent true
        // requires a non-null parent for the addView below.
        final View root = inflater.inflate(2131558559, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static LottieCounterBinding bind(final View rootView) {
        // Tracks the ID of the lookup in progress for the error message. For example, if icon and
        // badge are found but arrow is not, id is 2131362114 when the block is left.
        int id;
        missingId: {
            id = 2131361928;
            final LottieAnimationView animation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (animation == null)
                break missingId;
            id = 2131361955;
            final Button primaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null)
                break missingId;
            // ImageTextBinding also reads ID 2131361980 as an ImageView; the lookup here is
            // confined to this rootView.
            id = 2131361980;
            final ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null)
                break missingId;
            id = 2131362112;
            final ImageView badge = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (badge == null)
                break missingId;
            id = 2131362114;
            final ImageView arrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (arrow == null)
                break missingId;
            // ID 2131362214 is cast to ShapeableImageView here and in the other bindings that use
            // it, so each of those layouts must place that class under this ID.
            id = 2131362214;
            final ShapeableImageView image = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (image == null)
                break missingId;
            id = 2131362379;
            final Guideline startGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (startGuideline == null)
                break missingId;
            id = 2131362558;
            // The cast applies to whatever findChildViewById returned, so a view of another class
            // under ID 2131362558 throws ClassCastException rather than the missing-view
            // exception.
            final CountAnimationTextView countFirst = (CountAnimationTextView) ViewBindings.findChildViewById(rootView, id);
            if (countFirst == null)
                break missingId;
            id = 2131362735;
            final Button secondaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null)
                break missingId;
            // Cast between lookups, so a non-ConstraintLayout root fails here with
            // ClassCastException before title, endGuideline and countSecond are checked.
            final ConstraintLayout content = (ConstraintLayout) rootView;
            id = 2131362998;
            final TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null)
                break missingId;
            id = 2131363049;
            final Guideline endGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (endGuideline == null)
                break missingId;
            id = 2131363075;
            final CountAnimationTextView countSecond = (CountAnimationTextView) ViewBindings.findChildViewById(rootView, id);
            if (countSecond == null)
                break missingId;
            // Reached only when all twelve lookups returned non-null. rootView is cast once more
            // for root, the same object as content.
            return new LottieCounterBinding((ConstraintLayout) rootView, animation, primaryButton,
                    icon, badge, arrow, image, startGuideline, countFirst, secondaryButton, content,
                    title, endGuideline, countSecond);
        }
        // Only a break leads here. The last ID stored before the failed lookup is turned into its
        // resource name for the exception message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps one inflated layout in an object whose final fields point at its root ConstraintLayout and
 * at five required child views. inflate builds the view tree from layout resource 2131558561 and
 * passes it to bind. bind looks up each child by resource ID in a fixed order and calls the
 * constructor only if every lookup succeeds. When a lookup returns null, bind stops and throws a
 * NullPointerException naming the first missing resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding whose {@link #getRoot root view} is a {@link ConstraintLayout} and
 * which holds the following views:
 * 
 * <ul>
 * <li>{@link ShapeableImageView .}{@link #avatar avatar}(as {@link #avatar})
 * <li>{@link Button .}{@link #firstButton firstButton}(as {@link #firstButton})
 * <li>{@link RecyclerView .}{@link #list list}(as {@link #list})
 * <li>{@link Button .}{@link #secondButton secondButton}(as {@link #secondButton})
 * <li>{@link TextView .}{@link #title title}(as {@link #title})
 * <li>{@link ConstraintLayout .}{@link #footer footer}(as {@link #footer})
 * </ul>
 */
public final class ButtonRecyclerBinding {
    /**
     * The root view of this binding.
     */
    private final ConstraintLayout root;
    /**
     * Only the private constructor sets these fields, and only bind calls it after every lookup
     * returned non-null, so none of them is null on a constructed binding.
     */
    public final ShapeableImageView avatar;
    public final Button firstButton;
    public final RecyclerView list;
    public final Button secondButton;
    public final TextView title;
    /**
     * Refers to the same object as root, because bind fills both from the same cast of rootView.
     */
    public final ConstraintLayout footer;

    private ButtonRecyclerBinding(final ConstraintLayout root,
            final ShapeableImageView avatar, final Button firstButton,
            final RecyclerView list, final Button secondButton,
            final TextView title, final ConstraintLayout footer) {
        this.root = root;
        this.avatar = avatar;
        this.firstButton = firstButton;
        this.list = list;
        this.secondButton = secondButton;
        this.title = title;
        this.footer = footer;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The parent is passed with attachToParent false, so it only supplies layout parameters.
     * Attaching happens on the next line, which needs a non-null parent when attachToParent is
     * true.
     */
    public static ButtonRecyclerBinding inflate(final LayoutInflater inflater,
            final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(2131558561, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ButtonRecyclerBinding bind(final View rootView) {
        // Holds the ID being looked up, so after a break the message names the missing view. For
        // example, if avatar is found but firstButton is not, id is 2131362634 at the break.
        int id;
        missingId: {
            id = 2131362214;
            final ShapeableImageView avatar = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatar == null)
                break missingId;
            id = 2131362634;
            final Button firstButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null)
                break missingId;
            id = 2131362635;
            final RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (list == null)
                break missingId;
            id = 2131362641;
            final Button secondButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null)
                break missingId;
            id = 2131362643;
            final TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null)
                break missingId;
            // This cast throws ClassCastException if the root is not a ConstraintLayout; here that
            // can only happen after all five children were found.
            final ConstraintLayout footer = (ConstraintLayout) rootView;
            return new ButtonRecyclerBinding((ConstraintLayout) rootView, avatar, firstButton, list,
                    secondButton, title, footer);
        }
        // Reached only through a break. getResourceName turns the last stored ID back into its
        // resource name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

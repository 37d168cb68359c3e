/*
 * Binds layout resource 2131558554 to an object holding its root ConstraintLayout and twelve named
 * views. Eleven of the views are found by resource ID, and body is the root itself. inflate
 * creates the tree and calls bind. bind checks each ID in turn and stops at the first null with a
 * NullPointerException naming that resource. ImageView here is carbon.widget.ImageView, not the
 * platform class, so the three image views must be of that type or the casts fail.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.ImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding whose {@link #getRoot root view} is a {@link ConstraintLayout} and
 * which holds the following views:
 * 
 * <ul>
 * <li>{@link TextView .}{@link #title title}(as {@link #title})
 * <li>{@link ImageView .}{@link #startIcon startIcon}(as {@link #startIcon})
 * <li>{@link ImageView .}{@link #endIcon endIcon}(as {@link #endIcon})
 * <li>{@link ImageView .}{@link #badge badge}(as {@link #badge})
 * <li>{@link Guideline .}{@link #guideline guideline}(as {@link #guideline})
 * <li>{@link TextView .}{@link #subtitle subtitle}(as {@link #subtitle})
 * <li>{@link ConstraintLayout .}{@link #header header}(as {@link #header})
 * <li>{@link RecyclerView .}{@link #list list}(as {@link #list})
 * <li>{@link ConstraintLayout .}{@link #body body}(as {@link #body})
 * <li>{@link Button .}{@link #actionButton actionButton}(as {@link #actionButton})
 * <li>{@link ConstraintLayout .}{@link #bottomBar bottomBar}(as {@link #bottomBar})
 * <li>{@link TextView .}{@link #caption caption}(as {@link #caption})
 * </ul>
 */
public final class ListWithGuidelineBinding {
    /**
     * The root view of this binding.
     */
    private final ConstraintLayout root;
    public final TextView title;
    /**
     * Declared as carbon.widget.ImageView; bind's cast throws ClassCastException if the view under
     * that ID is another class.
     */
    public final ImageView startIcon;
    public final ImageView endIcon;
    public final ImageView badge;
    /**
     * Looked up and null-checked like any other view, so a layout without this Guideline ID fails
     * binding too.
     */
    public final Guideline guideline;
    public final TextView subtitle;
    public final ConstraintLayout header;
    public final RecyclerView list;
    /**
     * Same object as root, since bind takes both from rootView.
     */
    public final ConstraintLayout body;
    public final Button actionButton;
    public final ConstraintLayout bottomBar;
    public final TextView caption;

    private ListWithGuidelineBinding(final ConstraintLayout root,
            final TextView title, final ImageView startIcon,
            final ImageView endIcon, final ImageView badge,
            final Guideline guideline, final TextView subtitle,
            final ConstraintLayout header, final RecyclerView list,
            final ConstraintLayout body, final Button actionButton,
            final ConstraintLayout bottomBar, final TextView caption) {
        this.root = root;
        this.title = title;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.badge = badge;
        this.guideline = guideline;
        this.subtitle = subtitle;
        this.header = header;
        this.list = list;
        this.body = body;
        this.actionButton = actionButton;
        this.bottomBar = bottomBar;
        this.caption = caption;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ListWithGuidelineBinding inflate(final LayoutInflater inflater,
            final ViewGroup parent, final boolean attachToParent) {
        // Inflates without attaching so the parent only supplies layout parameters. addView then
        // attaches on request, which needs a non-null parent.
        final View root = inflater.inflate(2131558554, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ListWithGuidelineBinding bind(final View rootView) {
        // Keeps the ID of the current lookup for the error path. For example, if everything up to
        // subtitle is found but header is not, id is 2131362766 when the labeled block exits.
        int id;
        missingId: {
            id = 2131361901;
            final TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null)
                break missingId;
            id = 2131361916;
            final ImageView startIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (startIcon == null)
                break missingId;
            id = 2131361933;
            final ImageView endIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (endIcon == null)
                break missingId;
            id = 2131361962;
            final ImageView badge = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (badge == null)
                break missingId;
            id = 2131362351;
            final Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guideline == null)
                break missingId;
            // The same ID 2131362643 is read as a TextView in ButtonRecyclerBinding too. Each
            // binding searches only inside its own rootView, so the two lookups do not interfere.
            id = 2131362643;
            final TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null)
                break missingId;
            id = 2131362766;
            final ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (header == null)
                break missingId;
            id = 2131362767;
            final RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (list == null)
                break missingId;
            // This cast runs before actionButton is looked up. A root that is not a
            // ConstraintLayout therefore throws ClassCastException here rather than reporting any
            // later missing view.
            final ConstraintLayout body = (ConstraintLayout) rootView;
            id = 2131362854;
            final Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null)
                break missingId;
            id = 2131362855;
            final ConstraintLayout bottomBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null)
                break missingId;
            id = 2131363002;
            final TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (caption == null)
                break missingId;
            // Reached only after all eleven lookups succeeded. root and body end up as the same
            // object.
            return new ListWithGuidelineBinding((ConstraintLayout) rootView, title, startIcon,
                    endIcon, badge, guideline, subtitle, header, list, body, actionButton,
                    bottomBar, caption);
        }
        // Only a break reaches this. getResourceName converts the last stored ID into the name
        // used in the exception message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

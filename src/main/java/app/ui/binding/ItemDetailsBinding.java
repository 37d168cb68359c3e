/*
 * Binds the layout inflated from resource 2131558552 to an object exposing its root
 * ConstraintLayout and thirteen view fields. Twelve of those views are found by resource ID, and
 * content is the root itself. inflate creates the tree and hands it to bind, and bind can also be
 * called on a tree created elsewhere. bind runs the twelve lookups in ascending ID order and stops
 * at the first null, throwing a NullPointerException that names that resource. The private
 * constructor runs only when every lookup succeeds, so every field of a constructed binding is
 * set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding whose {@link #getRoot root view} is a {@link ConstraintLayout} and
 * which holds the following views:
 * 
 * <ul>
 * <li>{@link ShapeableImageView .}{@link #avatar avatar}(as {@link #avatar})
 * <li>{@link TextView .}{@link #title title}(as {@link #title})
 * <li>{@link TextView .}{@link #subtitle subtitle}(as {@link #subtitle})
 * <li>{@link TextView .}{@link #timestamp timestamp}(as {@link #timestamp})
 * <li>{@link ConstraintLayout .}{@link #content content}(as {@link #content})
 * <li>{@link ImageView .}{@link #icon icon}(as {@link #icon})
 * <li>{@link ShapeableImageView .}{@link #thumbnail thumbnail}(as {@link #thumbnail})
 * <li>{@link View .}{@link #divider divider}(as {@link #divider})
 * <li>{@link RelativeLayout .}{@link #container container}(as {@link #container})
 * <li>{@link Button .}{@link #actionButton actionButton}(as {@link #actionButton})
 * <li>{@link TextView .}{@link #label label}(as {@link #label})
 * <li>{@link TextView .}{@link #value value}(as {@link #value})
 * <li>{@link LinearLayout .}{@link #footer footer}(as {@link #footer})
 * </ul>
 */
public final class ItemDetailsBinding {
    /**
     * The root view of this binding.
     */
    private final ConstraintLayout root;
    public final ShapeableImageView avatar;
    public final TextView title;
    public final TextView subtitle;
    public final TextView timestamp;
    /**
     * Same object as root, since bind assigns both from rootView.
     */
    public final ConstraintLayout content;
    public final ImageView icon;
    public final ShapeableImageView thumbnail;
    /**
     * Declared as a plain View, so bind accepts whatever view class carries that ID, with no cast
     * that could fail.
     */
    public final View divider;
    public final RelativeLayout container;
    public final Button actionButton;
    public final TextView label;
    public final TextView value;
    public final LinearLayout footer;

    private ItemDetailsBinding(final ConstraintLayout root,
            final ShapeableImageView avatar, final TextView title,
            final TextView subtitle, final TextView timestamp,
            final ConstraintLayout content, final ImageView icon,
            final ShapeableImageView thumbnail, final View divider,
            final RelativeLayout container, final Button actionButton,
            final TextView label, final TextView value,
            final LinearLayout footer) {
        this.root = root;
        this.avatar = avatar;
        this.title = title;
        this.subtitle = subtitle;
        this.timestamp = timestamp;
        this.content = content;
        this.icon = icon;
        this.thumbnail = thumbnail;
        this.divider = divider;
        this.container = container;
        this.actionButton = actionButton;
        this.label = label;
        this.value = value;
        this.footer = footer;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ItemDetailsBinding inflate(final LayoutInflater inflater,
            final ViewGroup parent, final boolean attachToParent) {
        // attachToParent is false here so the parent only provides layout parameters. The optional
        // addView below needs a non-null parent.
        final View root = inflater.inflate(2131558552, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static ItemDetailsBinding bind(final View rootView) {
        // Records the ID of the lookup in progress so the error path can name it. For example, if
        // avatar, title and subtitle resolve but timestamp does not, id is 2131361944 when the
        // block is left.
        int id;
        missingId: {
            id = 2131361941;
            final ShapeableImageView avatar = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatar == null)
                break missingId;
            id = 2131361942;
            final TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null)
                break missingId;
            id = 2131361943;
            final TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null)
                break missingId;
            id = 2131361944;
            final TextView timestamp = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (timestamp == null)
                break missingId;
            // This cast sits between lookups. If the root is not a ConstraintLayout, it throws
            // ClassCastException here, before icon and the later views are checked, instead of
            // reporting a missing ID.
            final ConstraintLayout content = (ConstraintLayout) rootView;
            id = 2131361949;
            final ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null)
                break missingId;
            id = 2131362214;
            final ShapeableImageView thumbnail = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null)
                break missingId;
            id = 2131362240;
            // A failed lookup here leaves id at 2131362240, which the error path then reports.
            final View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null)
                break missingId;
            id = 2131362257;
            final RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null)
                break missingId;
            id = 2131362673;
            final Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null)
                break missingId;
            id = 2131362781;
            final TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null)
                break missingId;
            id = 2131363086;
            final TextView value = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (value == null)
                break missingId;
            id = 2131363087;
            final LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (footer == null)
                break missingId;
            // Reached only when all twelve lookups returned non-null. rootView is cast again for
            // root, giving the same object as content.
            return new ItemDetailsBinding((ConstraintLayout) rootView, avatar, title, subtitle,
                    timestamp, content, icon, thumbnail, divider, container, actionButton, label,
                    value, footer);
        }
        // Only the break path gets here. The resource name of the last assigned ID becomes part of
        // the exception message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding whose {@link #getRoot root view} is a {@link ConstraintLayout} and
 * which holds the following views:
 * 
 * <ul>
 * <li>{@link ImageView .}{@link #icon icon}(as {@link #icon})
 * <li>{@link TextView .}{@link #title title}(as {@link #title})
 * <li>{@link ShapeableImageView .}{@link #image image}(as {@link #image})
 * <li>{@link TextView .}{@link #subtitle subtitle}(as {@link #subtitle})
 * <li>{@link Button .}{@link #button button}(as {@link #button})
 * <li>{@link TextView .}{@link #label label}(as {@link #label})
 * <li>{@link ConstraintLayout .}{@link #container container}(as {@link #container})
 * </ul>
 */
public final class ImageTextBinding {
    /**
     * The root view of this binding.
     */
    private final ConstraintLayout root;
    /**
     * Final fields set only by the constructor, never null after a successful bind().
     */
    public final ImageView icon;
    public final TextView title;
    public final ShapeableImageView image;
    public final TextView subtitle;
    public final Button button;
    public final TextView label;
    public final ConstraintLayout container;

    /**
     * Private so every instance comes from bind() with all views present.
     */
    private ImageTextBinding(final ConstraintLayout root, final ImageView icon,
            final TextView title, final ShapeableImageView image,
            final TextView subtitle, final Button button,
            final TextView label, final ConstraintLayout container) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.image = image;
        this.subtitle = subtitle;
        this.button = button;
        this.label = label;
        this.container = container;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The view is added after inflation so the return value stays the inflated root, whatever
     * attachToParent is. parent must not be null when attachToParent is true.
     */
    public static ImageTextBinding inflate(final LayoutInflater inflater,
            final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(2131558562, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Six lookups run in sequence and the first null one breaks out. id then names that view for
     * the error message.
     */
    public static ImageTextBinding bind(final View rootView) {
        int id;
        missingId: {
            id = 2131361980;
            final ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null)
                break missingId;
            id = 2131362205;
            final TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null)
                break missingId;
            id = 2131362214;
            final ShapeableImageView image = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (image == null)
                break missingId;
            id = 2131362262;
            final TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null)
                break missingId;
            id = 2131362625;
            final Button button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (button == null)
                break missingId;
            id = 2131362643;
            final TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null)
                break missingId;
            // container is the root view, so it cannot be missing. A root of another type fails
            // this cast.
            final ConstraintLayout container = (ConstraintLayout) rootView;
            return new ImageTextBinding((ConstraintLayout) rootView, icon, title, image, subtitle,
                    button, label, container);
        }
        // Turns the numeric id into its resource name for the error. This throws if the id has no
        // name.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

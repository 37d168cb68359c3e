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
 * <li>{@link RecyclerView .}{@link #list list}(as {@link #list})
 * <li>{@link ShapeableImageView .}{@link #avatar avatar}(as {@link #avatar})
 * <li>{@link Button .}{@link #button button}(as {@link #button})
 * <li>{@link TextView .}{@link #name name}(as {@link #name})
 * <li>{@link ConstraintLayout .}{@link #container container}(as {@link #container})
 * </ul>
 */
public final class RecyclerBinding {
    /**
     * The root view of this binding.
     */
    private final ConstraintLayout root;
    /**
     * Each field is set once and is non-null for any instance built by bind().
     */
    public final RecyclerView list;
    public final ShapeableImageView avatar;
    public final Button button;
    public final TextView name;
    public final ConstraintLayout container;

    /**
     * Callers reach this only through bind(), so a partially bound instance cannot be made.
     */
    private RecyclerBinding(final ConstraintLayout root,
            final RecyclerView list, final ShapeableImageView avatar,
            final Button button, final TextView name,
            final ConstraintLayout container) {
        this.root = root;
        this.list = list;
        this.avatar = avatar;
        this.button = button;
        this.name = name;
        this.container = container;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflating without attaching keeps the return value the new root. addView then attaches it
     * when requested.
     */
    public static RecyclerBinding inflate(final LayoutInflater inflater,
            final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(2131558555, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Only four children are looked up. The first one missing ends the search, and its id is
     * reported.
     */
    public static RecyclerBinding bind(final View rootView) {
        int id;
        missingId: {
            id = 2131361983;
            final RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (list == null)
                break missingId;
            id = 2131362214;
            final ShapeableImageView avatar = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatar == null)
                break missingId;
            id = 2131362626;
            final Button button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (button == null)
                break missingId;
            id = 2131362643;
            final TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (name == null)
                break missingId;
            // container is the root itself. If the root is not a ConstraintLayout this cast throws
            // before construction.
            final ConstraintLayout container = (ConstraintLayout) rootView;
            return new RecyclerBinding((ConstraintLayout) rootView, list, avatar, button, name,
                    container);
        }
        // The exception message uses the resource entry name, so it shows which required view the
        // layout lacks.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

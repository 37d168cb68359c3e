/*
 * Holds typed references to the views of the container_screen layout, so callers can reach them
 * without repeated lookups. Either inflate creates the layout and hands its root to bind, or a
 * caller passes an already inflated root to bind directly. bind looks up each required child in a
 * fixed order and throws as soon as one is absent, so a returned instance has every view field
 * filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class ContainerScreenBinding {
  /**
   * The root that was inflated or supplied; contentLayout refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TwoFontTextView label;

  private ContainerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout container, @NonNull ImageView leftImage, @NonNull ImageView rightImage,
      @NonNull RecyclerView list, @NonNull View divider, @NonNull ConstraintLayout contentLayout,
      @NonNull TwoFontTextView label) {
    this.rootView = rootView;
    this.container = container;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.list = list;
    this.divider = divider;
    this.contentLayout = contentLayout;
    this.label = label;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContainerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContainerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit
    // parent without attaching the view; attaching is done just below. When attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.container_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below. id is set before
    // each lookup, so it holds the id just missed, and if several views are absent only the first
    // in this order is reported.
    missingId: {
      id = R.id.container;
      // The result type is inferred from the variable, so a view with this id but of another class
      // throws ClassCastException instead of yielding null.
      LinearLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
      if (container == null) {
        break missingId;
      }

      id = R.id.icon_left;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, R.id.icon_left);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.image_first;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, R.id.image_first);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.recycler);
      if (list == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        break missingId;
      }

      // The root itself is used, not looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.subtitle;
      TwoFontTextView label = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (label == null) {
        break missingId;
      }

      return new ContainerScreenBinding((ConstraintLayout) rootView, container, leftImage,
          rightImage, list, divider, contentLayout, label);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Finds the views of one inflated form layout and holds them as typed fields, so callers reach
 * them without repeated lookups. Callers get an instance from inflate, which inflates the layout
 * and hands its root to bind, or call bind directly on a root they already have. bind checks each
 * required child in a fixed order and stops at the first one that is absent. The instance only
 * keeps references, so its fields point at the same views as the hierarchy under getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField2;
import androidx.viewbinding.ViewBindings;

public final class FormBinding {
  /**
   * Returned by getRoot; bind casts the given root to ConstraintLayout, so any other root type
   * fails with ClassCastException before an instance is built.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final KobiHeaderView headerView;

  @NonNull
  public final KobiTextField2 inputField;

  @NonNull
  public final TextView titleText;

  /**
   * Holds the same object as rootView, because bind takes it by casting the root rather than by an
   * id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  private FormBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
      @NonNull Button actionButton, @NonNull ImageView closeImage,
      @NonNull KobiHeaderView headerView, @NonNull KobiTextField2 inputField,
      @NonNull TextView titleText, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.actionButton = actionButton;
    this.closeImage = closeImage;
    this.headerView = headerView;
    this.inputField = inputField;
    this.titleText = titleText;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflated root gets no layout params from a parent and is
    // never attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the parent still supplies layout params,
    // and inflate returns the new root rather than the parent, which is the view bind must
    // receive.
    View root = inflater.inflate(2131558452, parent, false);
    if (attachToParent) {
      // Callers must pass a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBinding bind(@NonNull View rootView) {
    // Each required view records its id first, so a missing one can be reported by name.
    int id;
    // Each null check breaks out of this labeled block to the error path below, so only a root
    // with every required child reaches the return; for example, if the lookup for 2131362086
    // returns null, id still holds 2131362086 when the block is left.
    missingId: {
      id = 2131361980;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362086;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131362202;
      ImageView closeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = 2131362361;
      KobiHeaderView headerView = (KobiHeaderView) ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = 2131362617;
      KobiTextField2 inputField = (KobiTextField2) ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = 2131362618;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A root of any other class makes this cast throw ClassCastException rather than the
      // missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new FormBinding((ConstraintLayout) rootView, iconImage, actionButton, closeImage,
          headerView, inputField, titleText, container);
    }
    // getResourceName turns the id left by the failed check into its resource name, so the
    // exception names only the first missing view, never later ones.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

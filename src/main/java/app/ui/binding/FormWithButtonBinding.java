/*
 * Holds typed references to the views of one inflated layout, so callers reach them without
 * repeated lookups. Both inflate methods build the tree from a fixed layout resource and pass its
 * root to bind. bind finds each required child by id, casts it, and hands them all to the private
 * constructor. A missing child stops binding with a NullPointerException naming that child's
 * resource, and a child of the wrong class fails at its cast.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField3;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class FormWithButtonBinding {
  /**
   * Root of the bound tree and the value getRoot returns; panel refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final TextView caption;

  @NonNull
  public final KobiTextField3 field;

  @NonNull
  public final TwoFontTextView twoFontText;

  @NonNull
  public final View topToastBottomLimit;

  @NonNull
  public final ConstraintLayout footer;

  /**
   * Private, so bind is the only caller, and every reference it receives has already passed a null
   * check.
   */
  private FormWithButtonBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label,
      @NonNull Button resetButton, @NonNull ConstraintLayout panel, @NonNull TextView caption,
      @NonNull KobiTextField3 field, @NonNull TwoFontTextView twoFontText,
      @NonNull View topToastBottomLimit, @NonNull ConstraintLayout footer) {
    this.rootView = rootView;
    this.label = label;
    this.resetButton = resetButton;
    this.panel = panel;
    this.caption = caption;
    this.field = field;
    this.twoFontText = twoFontText;
    this.topToastBottomLimit = topToastBottomLimit;
    this.footer = footer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormWithButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormWithButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but not attaching lets the inflater build layout params for the root from
    // parent, and the add is done separately below. When attachToParent is true, parent must not
    // be null, or addView throws.
    View root = inflater.inflate(2131558430, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormWithButtonBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = 2131361913;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = 2131362795;
      Button resetButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // panel is the root itself, cast rather than looked up, so it can never trigger the
      // missing-view branch.
      ConstraintLayout panel = (ConstraintLayout) rootView;

      id = 2131362929;
      TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = 2131362969;
      KobiTextField3 field = (KobiTextField3) ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = 2131362998;
      TwoFontTextView twoFontText = (TwoFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (twoFontText == null) {
        break missingId;
      }

      id = 2131363016;
      View topToastBottomLimit = ViewBindings.findChildViewById(rootView, id);
      if (topToastBottomLimit == null) {
        break missingId;
      }

      id = 2131363017;
      ConstraintLayout footer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      return new FormWithButtonBinding((ConstraintLayout) rootView, label, resetButton, panel, caption,
          field, twoFontText, topToastBottomLimit, footer);
    }
    // id still holds the value set before the lookup that failed. For example, if label is found
    // but resetButton is not, the message names the reset button's resource, and the children
    // after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

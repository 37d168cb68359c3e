/*
 * Gives typed access to a form layout made of a ConstraintLayout root with a row, a button, two
 * text fields, text views, a divider and a footer. Callers either inflate the layout through this
 * class or pass an existing root to bind. bind looks up the children in a fixed order, and the
 * constructor then stores them. If any child is absent, no instance is made; the caller gets a
 * NullPointerException carrying that child's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField3;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class FormWithLinearLayoutBinding {
  /**
   * Same object as panel; returned by getRoot for adding to a hierarchy or setting as content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final Button button;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final TextView caption;

  @NonNull
  public final KobiTextField3 field;

  @NonNull
  public final KobiTextField3 field2;

  @NonNull
  public final TwoFontTextView twoFontText;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout footer;

  /**
   * Reachable only from bind, so all fields are set once, before the instance is visible, and
   * never change.
   */
  private FormWithLinearLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label,
      @NonNull LinearLayout row, @NonNull Button button, @NonNull ConstraintLayout panel,
      @NonNull TextView caption, @NonNull KobiTextField3 field, @NonNull KobiTextField3 field2,
      @NonNull TwoFontTextView twoFontText, @NonNull View divider,
      @NonNull ConstraintLayout footer) {
    this.rootView = rootView;
    this.label = label;
    this.row = row;
    this.button = button;
    this.panel = panel;
    this.caption = caption;
    this.field = field;
    this.field2 = field2;
    this.twoFontText = twoFontText;
    this.divider = divider;
    this.footer = footer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormWithLinearLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormWithLinearLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third inflate argument stays false whatever attachToParent is; attaching happens on the
    // next lines, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(2131558429, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormWithLinearLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block and is reported by its resource name.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the exception
    // below; reaching the return means all nine lookups succeeded.
    missingId: {
      id = 2131362168;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = 2131362322;
      LinearLayout row = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = 2131362518;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Taken from rootView without a lookup, so its value is the root and it has no id of its own
      // in this method.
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

      id = 2131362971;
      KobiTextField3 field2 = (KobiTextField3) ViewBindings.findChildViewById(rootView, id);
      if (field2 == null) {
        break missingId;
      }

      id = 2131362998;
      TwoFontTextView twoFontText = (TwoFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (twoFontText == null) {
        break missingId;
      }

      id = 2131363016;
      // divider is kept as a plain View with no cast, so any view class under this id is accepted;
      // only its absence fails.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131363017;
      ConstraintLayout footer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // field and field2 are both KobiTextField3, so swapping them here would compile but expose
      // each field under the other's name.
      return new FormWithLinearLayoutBinding((ConstraintLayout) rootView, label, row, button, panel,
          caption, field, field2, twoFontText, divider, footer);
    }
    // The message reports only the first missing child in lookup order, since the block exits at
    // the first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

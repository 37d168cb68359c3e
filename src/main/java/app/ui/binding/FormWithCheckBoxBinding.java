/*
 * Binds a form layout that has a checkbox, two text fields and several text and image views, and
 * exposes each as a typed final field. The inflate methods create the view tree and delegate to
 * bind. bind resolves children one at a time in a fixed order and stops at the first one it cannot
 * find. The root, also exposed as panel, is cast directly, so a root that is not a
 * ConstraintLayout fails with a ClassCastException before any lookup.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField3;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class FormWithCheckBoxBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the same object the public panel
   * field holds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final Button button;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final TextView hint;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ConstraintLayout termsCheckboxContainer;

  @NonNull
  public final TextView caption;

  @NonNull
  public final KobiTextField3 field;

  @NonNull
  public final KobiTextField3 textFieldPassword;

  @NonNull
  public final TwoFontTextView twoFontText;

  @NonNull
  public final View topToastBottomLimit;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final LinearLayout whyAccountContainer;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView image;

  /**
   * Arguments are stored exactly as passed, with no checks of their own; the non-null guarantee
   * comes from bind.
   */
  private FormWithCheckBoxBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label,
      @NonNull Button button, @NonNull ConstraintLayout panel,
      @NonNull AppCompatButton actionButton, @NonNull TextView hint, @NonNull CheckBox checkBox,
      @NonNull ConstraintLayout termsCheckboxContainer, @NonNull TextView caption, @NonNull KobiTextField3 field,
      @NonNull KobiTextField3 textFieldPassword, @NonNull TwoFontTextView twoFontText,
      @NonNull View topToastBottomLimit, @NonNull ConstraintLayout footer, @NonNull LinearLayout whyAccountContainer,
      @NonNull TextView text, @NonNull ImageView image) {
    this.rootView = rootView;
    this.label = label;
    this.button = button;
    this.panel = panel;
    this.actionButton = actionButton;
    this.hint = hint;
    this.checkBox = checkBox;
    this.termsCheckboxContainer = termsCheckboxContainer;
    this.caption = caption;
    this.field = field;
    this.textFieldPassword = textFieldPassword;
    this.twoFontText = twoFontText;
    this.topToastBottomLimit = topToastBottomLimit;
    this.footer = footer;
    this.whyAccountContainer = whyAccountContainer;
    this.text = text;
    this.image = image;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormWithCheckBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormWithCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation rather than by the inflater, so the same root is
    // passed to bind in both cases.
    View root = inflater.inflate(2131558428, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormWithCheckBoxBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block and is reported by its resource name.
    int id;
    // Each step assigns id before its lookup so that, on a break, id identifies exactly the child
    // that was missing.
    missingId: {
      id = 2131361913;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = 2131362170;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // No id is assigned here because nothing is looked up, so this step cannot fail the null
      // check.
      ConstraintLayout panel = (ConstraintLayout) rootView;

      id = 2131362868;
      AppCompatButton actionButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131362929;
      TextView hint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = 2131362954;
      // The cast requires the view under this id to be a CheckBox or a subclass, otherwise bind
      // throws ClassCastException rather than the missing-view exception.
      CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = 2131362955;
      // termsCheckboxContainer is a separate lookup from checkBox. Both must be present, even if
      // one is nested in the other.
      ConstraintLayout termsCheckboxContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (termsCheckboxContainer == null) {
        break missingId;
      }

      id = 2131362957;
      TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // field and textFieldPassword must use distinct ids. If they shared one, both would resolve to the same
      // view.
      id = 2131362969;
      KobiTextField3 field = (KobiTextField3) ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = 2131362971;
      KobiTextField3 textFieldPassword = (KobiTextField3) ViewBindings.findChildViewById(rootView, id);
      if (textFieldPassword == null) {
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

      // The last three lookups, whyAccountContainer, text and image, are checked only after every
      // earlier child is found, so a layout missing several views reports only the first in this
      // order.
      id = 2131363069;
      LinearLayout whyAccountContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (whyAccountContainer == null) {
        break missingId;
      }

      id = 2131363070;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = 2131363071;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameters. Several share a type (label,
      // hint, caption and text are all TextView, and field and textFieldPassword are both
      // KobiTextField3), so a swap would still compile but bind the wrong views.
      return new FormWithCheckBoxBinding((ConstraintLayout) rootView, label, button, panel,
          actionButton, hint, checkBox, termsCheckboxContainer, caption, field, textFieldPassword, twoFontText, topToastBottomLimit, footer,
          whyAccountContainer, text, image);
    }
    // getResourceName gives the full package-qualified resource name for the missing id, and that
    // name is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a form layout with a spinner, three KobiTextField2 fields, several images and text views,
 * and a ConstraintLayout root exposed as panel. The inflate methods create the tree from a fixed
 * resource and pass the root to bind. bind resolves twenty children by id in a fixed order,
 * casting each one, and builds the binding only when all are present. On the first missing child
 * it throws a NullPointerException whose message carries that child's resource name.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField2;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class SpinnerFormBinding {
  /**
   * Returned by getRoot; panel is the same object, since bind takes both from the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final KobiTextField2 field;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final View bottomTitleSpacing;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView image;

  @NonNull
  public final AppCompatImageView actionIcon;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final TextView caption;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final TextView hint;

  @NonNull
  public final KobiTextField2 field2;

  @NonNull
  public final TextView note;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  @NonNull
  public final TwoFontTextView twoFontText;

  @NonNull
  public final KobiTextField2 field3;

  @NonNull
  public final TextView footer;

  /**
   * The many same-typed parameters (five ImageViews, several TextViews, three KobiTextField2) are
   * stored in the order given, so their order must line up with the call in bind.
   */
  private SpinnerFormBinding(@NonNull ConstraintLayout rootView, @NonNull KobiTextField2 field,
      @NonNull TextView label, @NonNull ImageView icon, @NonNull View bottomTitleSpacing,
      @NonNull Button button, @NonNull TextView title, @NonNull ImageView image,
      @NonNull AppCompatImageView actionIcon, @NonNull ImageView image2, @NonNull TextView caption,
      @NonNull AppCompatSpinner spinner, @NonNull TextView hint, @NonNull KobiTextField2 field2,
      @NonNull TextView note, @NonNull ConstraintLayout panel, @NonNull ImageView image3,
      @NonNull ImageView image4, @NonNull TwoFontTextView twoFontText,
      @NonNull KobiTextField2 field3, @NonNull TextView footer) {
    this.rootView = rootView;
    this.field = field;
    this.label = label;
    this.icon = icon;
    this.bottomTitleSpacing = bottomTitleSpacing;
    this.button = button;
    this.title = title;
    this.image = image;
    this.actionIcon = actionIcon;
    this.image2 = image2;
    this.caption = caption;
    this.spinner = spinner;
    this.hint = hint;
    this.field2 = field2;
    this.note = note;
    this.panel = panel;
    this.image3 = image3;
    this.image4 = image4;
    this.twoFontText = twoFontText;
    this.field3 = field3;
    this.footer = footer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root; attaching is done below
    // and only when asked, so attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(2131558432, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerFormBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block and is reported by its resource name.
    int id;
    // Each lookup sets id first, then breaks if the result is null. Lookups after a missing child
    // are never made, so the exception names only the first gap in this order.
    missingId: {
      id = 2131361899;
      // These fields use KobiTextField2, so views of another text field class under these ids fail
      // at the cast, not at the null check.
      KobiTextField2 field = (KobiTextField2) ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = 2131361900;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = 2131361909;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131361964;
      // bottomTitleSpacing is kept as a plain View with no cast; only its presence is checked.
      View bottomTitleSpacing = ViewBindings.findChildViewById(rootView, id);
      if (bottomTitleSpacing == null) {
        break missingId;
      }

      id = 2131361987;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131362172;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362202;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131362255;
      AppCompatImageView actionIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = 2131362276;
      ImageView image2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = 2131362448;
      TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = 2131362450;
      // spinner must be an AppCompatSpinner or subclass. A plain Spinner under this id would pass
      // the null check but fail the cast.
      AppCompatSpinner spinner = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = 2131362496;
      TextView hint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = 2131362742;
      KobiTextField2 field2 = (KobiTextField2) ViewBindings.findChildViewById(rootView, id);
      if (field2 == null) {
        break missingId;
      }

      id = 2131362743;
      TextView note = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      // panel is the root, taken without a lookup, so this step leaves id unchanged and cannot
      // cause a break.
      ConstraintLayout panel = (ConstraintLayout) rootView;

      id = 2131362817;
      ImageView image3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = 2131362856;
      ImageView image4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }

      id = 2131362998;
      TwoFontTextView twoFontText = (TwoFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (twoFontText == null) {
        break missingId;
      }

      id = 2131363000;
      KobiTextField2 field3 = (KobiTextField2) ViewBindings.findChildViewById(rootView, id);
      if (field3 == null) {
        break missingId;
      }

      id = 2131363001;
      TextView footer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // image, image2, image3, image4 and icon are all ImageView, and field, field2 and field3 are
      // all KobiTextField2, so any swap in this argument list would compile and silently expose
      // the wrong view under a field name.
      return new SpinnerFormBinding((ConstraintLayout) rootView, field, label, icon, bottomTitleSpacing,
          button, title, image, actionIcon, image2, caption, spinner, hint, field2, note, panel,
          image3, image4, twoFontText, field3, footer);
    }
    // Only a break reaches this line, so id holds the id of the lookup that returned null, and
    // getResourceName turns it into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

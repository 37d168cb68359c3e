/*
 * Binds a layout holding an animation view, a card, a list, text views, images and a footer, and
 * keeps a typed reference to each. inflate builds the tree from a fixed resource and passes its
 * root to bind. bind resolves the children in order, casts each to the class its field declares,
 * and constructs the binding only if all of them exist. The root must be a ConstraintLayout, since
 * it is cast as one for both rootView and panel.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBindings;

public final class LottieLayoutBinding {
  /**
   * Root of the bound tree; panel holds the same reference, so the two always match.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  /**
   * card is a carbon.widget.ConstraintLayout, a different class from the androidx ConstraintLayout
   * used for the root, so the view under its id must be of this class or bind throws
   * ClassCastException.
   */
  @NonNull
  public final carbon.widget.ConstraintLayout card;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final AppCompatTextView detail;

  @NonNull
  public final AppCompatTextView note;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView label;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView footer;

  /**
   * Private, so callers cannot build a binding from unchecked views and must go through bind or
   * inflate.
   */
  private LottieLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull carbon.widget.ConstraintLayout card,
      @NonNull ImageView icon, @NonNull AppCompatTextView title,
      @NonNull AppCompatTextView subtitle, @NonNull AppCompatTextView detail,
      @NonNull AppCompatTextView note, @NonNull LinearLayout row, @NonNull TextView label,
      @NonNull RecyclerView list, @NonNull TextView caption, @NonNull ConstraintLayout panel,
      @NonNull ImageView badge, @NonNull TextView footer) {
    this.rootView = rootView;
    this.animation = animation;
    this.card = card;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.detail = detail;
    this.note = note;
    this.row = row;
    this.label = label;
    this.list = list;
    this.caption = caption;
    this.panel = panel;
    this.badge = badge;
    this.footer = footer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LottieLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent; the
    // root is added to parent only when attachToParent is true, which then requires a non-null
    // parent.
    View root = inflater.inflate(2131558431, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block and is reported by its resource name.
    int id;
    // Lookups run in the order the fields are declared. On the first null, id names that child in
    // the exception.
    missingId: {
      id = 2131361927;
      LottieAnimationView animation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = 2131361960;
      carbon.widget.ConstraintLayout card = (carbon.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131362124;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131362281;
      // title, subtitle, detail and note are all cast to AppCompatTextView, so a plain TextView
      // under any of their ids fails at the cast even though it would suit the label or caption
      // fields.
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362282;
      AppCompatTextView subtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131362283;
      AppCompatTextView detail = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = 2131362284;
      AppCompatTextView note = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = 2131362285;
      LinearLayout row = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = 2131362698;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = 2131362746;
      // list must be a RecyclerView. This binding only stores it and sets no adapter or layout
      // manager.
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = 2131362790;
      TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // No lookup here, so a failure between caption and badge can only come from the badge
      // lookup.
      ConstraintLayout panel = (ConstraintLayout) rootView;

      id = 2131362906;
      ImageView badge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = 2131362998;
      // footer is typed as a TextView, so the view under this id must be a TextView or subclass.
      TextView footer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The TextView and AppCompatTextView
      // parameters sit next to each other, so a reorder would compile and silently swap views.
      return new LottieLayoutBinding((ConstraintLayout) rootView, animation, card, icon, title,
          subtitle, detail, note, row, label, list, caption, panel, badge, footer);
    }
    // Only reached by a break, so id holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

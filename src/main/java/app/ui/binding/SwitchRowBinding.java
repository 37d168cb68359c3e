/*
 * Binds a switch row view tree. inflate builds it from a fixed layout resource and passes it to
 * bind. bind finds each required child by id in ascending id order, takes the root itself as a
 * ConstraintLayout, and hands everything to the private constructor, which stores the references
 * in public final fields. Field and parameter names match one to one. A missing child ends binding
 * with a NullPointerException naming that id's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.utils.custom_views.TitledImageButton;

public final class SwitchRowBinding {
  /**
   * Same object as containerLayout; getRoot returns it.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout firstLayout;

  public final View firstView;

  public final ImageView iconImage;

  public final LinearLayout contentLayout;

  public final View divider;

  public final TextView titleText;

  public final TextView subtitleText;

  public final ImageView statusImage;

  public final SwitchCompat toggleSwitch;

  /**
   * A child found by its own id, not the root; containerLayout is the field that holds the root.
   */
  public final ConstraintLayout bottomLayout;

  /**
   * Set to the cast root by bind, so it equals getRoot().
   */
  public final ConstraintLayout containerLayout;

  public final LinearLayout footerLayout;

  public final TextView footerText;

  /**
   * The four TitledImageButton fields come from four consecutive ids, bound in that order.
   */
  public final TitledImageButton firstButton;

  public final TitledImageButton secondButton;

  public final TitledImageButton thirdButton;

  public final TitledImageButton fourthButton;

  /**
   * Only copies arguments; when called from bind, rootView and containerLayout are the same view.
   */
  private SwitchRowBinding(ConstraintLayout rootView, ConstraintLayout firstLayout,
      View firstView, ImageView iconImage, LinearLayout contentLayout,
      View divider, TextView titleText, TextView subtitleText,
      ImageView statusImage, SwitchCompat toggleSwitch,
      ConstraintLayout bottomLayout, ConstraintLayout containerLayout,
      LinearLayout footerLayout, TextView footerText,
      TitledImageButton firstButton, TitledImageButton secondButton,
      TitledImageButton thirdButton, TitledImageButton fourthButton) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.firstView = firstView;
    this.iconImage = iconImage;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.statusImage = statusImage;
    this.toggleSwitch = toggleSwitch;
    this.bottomLayout = bottomLayout;
    this.containerLayout = containerLayout;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SwitchRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params. It is added below when asked,
    // which requires a non-null parent.
    View root = inflater.inflate(2131558568, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout and must contain all the ids below.
   */
  public static SwitchRowBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // so its resource name can be reported.
    int id;
    missingId: {
      id = 2131361911;
      // Lookups search rootView's descendants and cast to the declared type, so a view of a
      // different class under an id throws ClassCastException rather than the missing-view error.
      ConstraintLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = 2131361912;
      View firstView = ViewBindings.findChildViewById(rootView, id);
      if (firstView == null) {
        break missingId;
      }

      id = 2131361980;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131361986;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362240;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362279;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362280;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362293;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = 2131362294;
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = 2131362328;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The cast comes after the first ten lookups, so a missing view among those ten is reported
      // even when the root has the wrong type; later lookups are not reached in that case.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = 2131362934;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131362998;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131363007;
      TitledImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = 2131363008;
      TitledImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = 2131363009;
      TitledImageButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = 2131363010;
      TitledImageButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      // containerLayout fills both the root slot and the containerLayout slot.
      return new SwitchRowBinding(containerLayout, firstLayout, firstView, iconImage,
          contentLayout, divider, titleText, subtitleText, statusImage, toggleSwitch, bottomLayout,
          containerLayout, footerLayout, footerText, firstButton, secondButton, thirdButton,
          fourthButton);
    }
    // Example: if only the view with id 2131363010 is missing, all earlier lookups succeed, the
    // last one breaks, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one header layout to typed fields: two images and a close icon, title, subtitle and
 * description texts, two buttons, a KobiHeaderView, six labels, a button row and three nested
 * containers. inflate turns the layout into views and hands the root to bind. bind looks up each
 * child by id and only then calls the private constructor, so a returned binding never holds a
 * null field. The root is stored twice, privately as rootView and publicly as bottomLayout. Beyond
 * these final references the binding keeps no state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;

public final class ProfileHeaderBinding {
  /**
   * This is private; callers reach it through getRoot or through bottomLayout, which is the same
   * object.
   */
  private final ConstraintLayout rootView;

  public final ImageView iconView;

  public final ConstraintLayout contentLayout;

  public final TextView titleText;

  public final Button primaryButton;

  public final TextView subtitleText;

  public final KobiHeaderView headerMenu;

  public final TextView descriptionText;

  public final ConstraintLayout languageOverlayContainer;

  public final Button secondaryButton;

  public final ImageView closeIcon;

  public final TextView hintText;

  /**
   * This is not a child view; bind fills it with the root view itself.
   */
  public final ConstraintLayout bottomLayout;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final TextView labelThree;

  public final TextView labelFour;

  public final TextView labelFive;

  public final TextView labelSix;

  public final LinearLayout buttonRow;

  public final ConstraintLayout toastContainer;

  public final TextView extraText;

  /**
   * The constructor is private, so instances come only from bind once every child lookup has
   * succeeded.
   */
  private ProfileHeaderBinding(ConstraintLayout rootView, ImageView iconView,
      ConstraintLayout contentLayout, TextView titleText,
      Button primaryButton, TextView subtitleText,
      KobiHeaderView headerMenu, TextView descriptionText,
      ConstraintLayout languageOverlayContainer, Button secondaryButton,
      ImageView closeIcon, TextView hintText,
      ConstraintLayout bottomLayout, TextView labelOne,
      TextView labelTwo, TextView labelThree, TextView labelFour,
      TextView labelFive, TextView labelSix, LinearLayout buttonRow,
      ConstraintLayout toastContainer, TextView extraText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.primaryButton = primaryButton;
    this.subtitleText = subtitleText;
    this.headerMenu = headerMenu;
    this.descriptionText = descriptionText;
    this.languageOverlayContainer = languageOverlayContainer;
    this.secondaryButton = secondaryButton;
    this.closeIcon = closeIcon;
    this.hintText = hintText;
    this.bottomLayout = bottomLayout;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.buttonRow = buttonRow;
    this.toastContainer = toastContainer;
    this.extraText = extraText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A convenience form with no parent, so no container layout params are applied and nothing is
   * attached.
   */
  public static ProfileHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProfileHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that parent only supplies layout params, and the next
    // step does the attaching. A null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(2131558442, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound whether or not it was attached, so both paths give the same kind of
    // binding.
    return bind(root);
  }

  /**
   * Lookups run in ascending id order and stop at the first null, so later children go unchecked
   * once one fails. A view of the wrong class fails at its cast with ClassCastException, not with
   * the missing-view message.
   */
  public static ProfileHeaderBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = 2131361843;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131361844;
      // This container is looked up like any other child, unlike bottomLayout, which is the root
      // itself.
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362169;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362170;
      Button primaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131362263;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362360;
      KobiHeaderView headerMenu = (KobiHeaderView) ViewBindings.findChildViewById(rootView, id);
      if (headerMenu == null) {
        break missingId;
      }

      id = 2131362448;
      TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131362449;
      ConstraintLayout languageOverlayContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (languageOverlayContainer == null) {
        break missingId;
      }

      id = 2131362517;
      Button secondaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131362522;
      ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = 2131362734;
      TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // There is no lookup here, because findChildViewById searches only below the root, so the
      // root is cast directly. If the root is not a ConstraintLayout, the cast throws here, before
      // labelOne and the later lookups are checked.
      ConstraintLayout bottomLayout = (ConstraintLayout) rootView;

      id = 2131362845;
      TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131362927;
      TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131362928;
      TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = 2131362932;
      TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = 2131362952;
      TextView labelFive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = 2131362953;
      TextView labelSix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = 2131362956;
      LinearLayout buttonRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = 2131363017;
      ConstraintLayout toastContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (toastContainer == null) {
        break missingId;
      }

      id = 2131363045;
      TextView extraText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      // References are passed in the constructor's parameter order. rootView and bottomLayout get
      // the same object, and many neighbouring arguments share a type, so the order must match
      // exactly.
      return new ProfileHeaderBinding((ConstraintLayout) rootView, iconView, contentLayout,
          titleText, primaryButton, subtitleText, headerMenu, descriptionText, languageOverlayContainer,
          secondaryButton, closeIcon, hintText, bottomLayout, labelOne, labelTwo, labelThree,
          labelFour, labelFive, labelSix, buttonRow, toastContainer, extraText);
    }
    // id holds the value set just before the lookup that failed. For example, if both hintText and
    // labelOne were missing, hintText is looked up first, so its name is the one reported.
    // getResourceName throws Resources.NotFoundException if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

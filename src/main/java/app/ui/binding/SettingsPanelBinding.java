/*
 * Binds a settings panel view tree to an object of public final fields. inflate builds the tree
 * from a fixed layout resource and delegates to bind. bind looks up each required child by id in
 * ascending id order, takes the root itself as a ConstraintLayout, and passes all references to
 * the private constructor. The constructor only copies its arguments into fields whose names often
 * differ from the parameters, such as dividerOne into firstLine and iconTopOne into
 * touchLockImage. The first child not found ends binding with a NullPointerException carrying that
 * id's resource name, and no view is changed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class SettingsPanelBinding {
  /**
   * Private root, reachable through getRoot; the same object also fills secondLayout.
   */
  private final ConstraintLayout rootView;

  /**
   * Filled from the contentLayout argument, a child found by id, not the root.
   */
  public final ConstraintLayout firstLayout;

  public final ImageView leftIcon;

  public final LinearLayout headerLayout;

  /**
   * firstLine through fourthLine receive dividerOne through dividerFour in that order.
   */
  public final View firstLine;

  public final View secondLine;

  public final View thirdLine;

  public final View fourthLine;

  public final RecyclerView itemList;

  /**
   * bind passes its local iconStart here and its local iconEnd into suOnImage.
   */
  public final ImageView suOffImage;

  public final ImageView suOnImage;

  public final SeekBar volumeSlider;

  public final SeekBar brightnessSlider;

  /**
   * Receives iconTopOne; iconTwo through iconFour take iconTopTwo through iconTopFour.
   */
  public final ImageView touchLockImage;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final ImageView iconFour;

  public final SeekBar sliderThree;

  public final ImageView iconSideOne;

  public final ImageView iconSideTwo;

  public final ImageView iconSideThree;

  public final ImageView iconSideFour;

  public final ImageView iconSideFive;

  public final ImageView iconSideSix;

  /**
   * Not a looked-up child: bind passes the cast root, so this field equals getRoot().
   */
  public final ConstraintLayout secondLayout;

  public final SeekBar sliderFour;

  public final TextView labelOne;

  /**
   * Takes the labelTwo argument.
   */
  public final TextView secondText;

  public final SwitchCompat toggleSwitch;

  public final ImageView iconMidOne;

  public final ImageView iconMidTwo;

  public final ImageView iconMidThree;

  public final ImageView iconMidFour;

  public final ImageView iconMidFive;

  public final ImageView iconMidSix;

  public final LinearLayout footerLayout;

  public final TextView footerTextOne;

  public final TextView footerTextTwo;

  /**
   * Parameters match the fields by position. When called from bind, the first ConstraintLayout
   * argument and bottomLayout are the same object.
   */
  private SettingsPanelBinding(ConstraintLayout rootView,
      ConstraintLayout contentLayout, ImageView leftIcon,
      LinearLayout headerLayout, View dividerOne, View dividerTwo,
      View dividerThree, View dividerFour, RecyclerView itemList,
      ImageView suOffImage, ImageView suOnImage, SeekBar volumeSlider,
      SeekBar brightnessSlider, ImageView iconTopOne,
      ImageView iconTopTwo, ImageView iconTopThree,
      ImageView iconTopFour, SeekBar sliderThree,
      ImageView iconSideOne, ImageView iconSideTwo,
      ImageView iconSideThree, ImageView iconSideFour,
      ImageView iconSideFive, ImageView iconSideSix,
      ConstraintLayout bottomLayout, SeekBar sliderFour, TextView labelOne,
      TextView labelTwo, SwitchCompat toggleSwitch,
      ImageView iconMidOne, ImageView iconMidTwo,
      ImageView iconMidThree, ImageView iconMidFour,
      ImageView iconMidFive, ImageView iconMidSix,
      LinearLayout footerLayout, TextView footerTextOne,
      TextView footerTextTwo) {
    this.rootView = rootView;
    this.firstLayout = contentLayout;
    this.leftIcon = leftIcon;
    this.headerLayout = headerLayout;
    this.firstLine = dividerOne;
    this.secondLine = dividerTwo;
    this.thirdLine = dividerThree;
    this.fourthLine = dividerFour;
    this.itemList = itemList;
    this.suOffImage = suOffImage;
    this.suOnImage = suOnImage;
    this.volumeSlider = volumeSlider;
    this.brightnessSlider = brightnessSlider;
    this.touchLockImage = iconTopOne;
    this.iconTwo = iconTopTwo;
    this.iconThree = iconTopThree;
    this.iconFour = iconTopFour;
    this.sliderThree = sliderThree;
    this.iconSideOne = iconSideOne;
    this.iconSideTwo = iconSideTwo;
    this.iconSideThree = iconSideThree;
    this.iconSideFour = iconSideFour;
    this.iconSideFive = iconSideFive;
    this.iconSideSix = iconSideSix;
    this.secondLayout = bottomLayout;
    this.sliderFour = sliderFour;
    this.labelOne = labelOne;
    this.secondText = labelTwo;
    this.toggleSwitch = toggleSwitch;
    this.iconMidOne = iconMidOne;
    this.iconMidTwo = iconMidTwo;
    this.iconMidThree = iconMidThree;
    this.iconMidFour = iconMidFour;
    this.iconMidFive = iconMidFive;
    this.iconMidSix = iconMidSix;
    this.footerLayout = footerLayout;
    this.footerTextOne = footerTextOne;
    this.footerTextTwo = footerTextTwo;
  }

  /**
   * Returns the view given to bind, which inflate has already placed in the parent when asked to.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent is used for layout params during inflation; with attachToParent true it must be
   * non-null for the addView call.
   */
  public static SettingsPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The resource id is fixed, so this always inflates the same layout; attaching is left to the
    // next lines rather than done by the inflater.
    View root = inflater.inflate(2131558569, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must contain every id below and must itself be a ConstraintLayout; otherwise this
   * throws and returns nothing.
   */
  public static SettingsPanelBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // so its resource name can be reported.
    int id;
    // The block ends either with the return, when all lookups succeed, or by a break that leaves
    // id at the failed lookup's value.
    missingId: {
      id = 2131362137;
      // Each lookup searches rootView's descendants and casts the result to the declared type, so
      // a view of another class under this id fails with ClassCastException instead.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362180;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131362181;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131362233;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = 2131362234;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = 2131362235;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = 2131362240;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      id = 2131362317;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = 2131362318;
      // Stored as suOffImage; the local name differs from the field name.
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = 2131362319;
      ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      id = 2131362320;
      SeekBar volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      id = 2131362381;
      SeekBar brightnessSlider = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSlider == null) {
        break missingId;
      }

      id = 2131362498;
      ImageView iconTopOne = ViewBindings.findChildViewById(rootView, id);
      if (iconTopOne == null) {
        break missingId;
      }

      id = 2131362499;
      ImageView iconTopTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTopTwo == null) {
        break missingId;
      }

      id = 2131362502;
      ImageView iconTopThree = ViewBindings.findChildViewById(rootView, id);
      if (iconTopThree == null) {
        break missingId;
      }

      id = 2131362503;
      ImageView iconTopFour = ViewBindings.findChildViewById(rootView, id);
      if (iconTopFour == null) {
        break missingId;
      }

      id = 2131362504;
      SeekBar sliderThree = ViewBindings.findChildViewById(rootView, id);
      if (sliderThree == null) {
        break missingId;
      }

      id = 2131362726;
      ImageView iconSideOne = ViewBindings.findChildViewById(rootView, id);
      if (iconSideOne == null) {
        break missingId;
      }

      id = 2131362727;
      ImageView iconSideTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconSideTwo == null) {
        break missingId;
      }

      id = 2131362728;
      ImageView iconSideThree = ViewBindings.findChildViewById(rootView, id);
      if (iconSideThree == null) {
        break missingId;
      }

      id = 2131362729;
      ImageView iconSideFour = ViewBindings.findChildViewById(rootView, id);
      if (iconSideFour == null) {
        break missingId;
      }

      id = 2131362730;
      ImageView iconSideFive = ViewBindings.findChildViewById(rootView, id);
      if (iconSideFive == null) {
        break missingId;
      }

      id = 2131362731;
      ImageView iconSideSix = ViewBindings.findChildViewById(rootView, id);
      if (iconSideSix == null) {
        break missingId;
      }

      // The root is cast here without a lookup, after the iconSide views, so an earlier missing
      // view is reported as missing before a wrong root type can fail this cast.
      ConstraintLayout bottomLayout = (ConstraintLayout) rootView;

      id = 2131362815;
      SeekBar sliderFour = ViewBindings.findChildViewById(rootView, id);
      if (sliderFour == null) {
        break missingId;
      }

      id = 2131362850;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131363040;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131363041;
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = 2131363077;
      ImageView iconMidOne = ViewBindings.findChildViewById(rootView, id);
      if (iconMidOne == null) {
        break missingId;
      }

      id = 2131363078;
      ImageView iconMidTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconMidTwo == null) {
        break missingId;
      }

      id = 2131363079;
      ImageView iconMidThree = ViewBindings.findChildViewById(rootView, id);
      if (iconMidThree == null) {
        break missingId;
      }

      id = 2131363080;
      ImageView iconMidFour = ViewBindings.findChildViewById(rootView, id);
      if (iconMidFour == null) {
        break missingId;
      }

      id = 2131363081;
      ImageView iconMidFive = ViewBindings.findChildViewById(rootView, id);
      if (iconMidFive == null) {
        break missingId;
      }

      id = 2131363082;
      ImageView iconMidSix = ViewBindings.findChildViewById(rootView, id);
      if (iconMidSix == null) {
        break missingId;
      }

      id = 2131363083;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131363084;
      TextView footerTextOne = ViewBindings.findChildViewById(rootView, id);
      if (footerTextOne == null) {
        break missingId;
      }

      id = 2131363085;
      TextView footerTextTwo = ViewBindings.findChildViewById(rootView, id);
      if (footerTextTwo == null) {
        break missingId;
      }

      // bottomLayout, the cast root, goes into both the first slot and the secondLayout slot, and
      // iconStart and iconEnd map to suOffImage and suOnImage.
      return new SettingsPanelBinding(bottomLayout, contentLayout, leftIcon,
          headerLayout, dividerOne, dividerTwo, dividerThree, dividerFour, itemList, iconStart,
          iconEnd, volumeSlider, brightnessSlider, iconTopOne, iconTopTwo, iconTopThree, iconTopFour,
          sliderThree, iconSideOne, iconSideTwo, iconSideThree, iconSideFour, iconSideFive,
          iconSideSix, bottomLayout, sliderFour, labelOne, labelTwo, toggleSwitch, iconMidOne,
          iconMidTwo, iconMidThree, iconMidFour, iconMidFive, iconMidSix, footerLayout,
          footerTextOne, footerTextTwo);
    }
    // Example: with every view present except the one with id 2131362504, the block breaks there,
    // the message names that resource, and no later lookup runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import androidx.viewbinding.ViewBindings;
import si.alvovel.kobi.kobi.utils.custom_views.PagedTextView;
import si.alvovel.kobi.kobi.utils.custom_views.RadialMenuButton;
import si.alvovel.kobi.kobi.utils.custom_views.ReadingAssistantOverlayView;

/**
 * Binding for the reading screen. It checks that all thirty-six children exist before building, so
 * a single layout change that removes or renames an id makes bind throw at once rather than fail
 * later on a null field.
 */
public final class ReadingScreenBinding {
  private final ConstraintLayout rootView;

  public final LottieAnimationView lottieView;

  public final ImageView imageTop;

  public final ConstraintLayout container;

  public final ImageView imageLeft;

  public final ImageView imageRight;

  public final ImageView imageCenter;

  public final Button button;

  public final ConstraintLayout panel;

  public final TextView textTitle;

  public final ImageView imageClose;

  public final TextView textBody;

  public final ImageView imageBadge;

  public final ImageView imageStart;

  public final ImageView imageEnd;

  public final LinearLayout rowLayout;

  public final RoundCornerProgressBar progressBar;

  public final ImageView imageExtra;

  public final RadialMenuButton menuButtonA;

  public final RadialMenuButton menuButtonB;

  public final RadialMenuButton menuButtonC;

  public final Group group;

  public final ImageView imageMarker;

  public final View dividerOne;

  public final ConstraintLayout cardLayout;

  public final TextView textCaption;

  public final ImageView imageHint;

  public final ImageView imageHintTwo;

  public final Button actionButton;

  public final ReadingAssistantOverlayView overlayView;

  public final ConstraintLayout contentLayout;

  public final TextView textFooter;

  public final LottieAnimationView lottieSecondary;

  public final PagedTextView pagedText;

  public final View dividerTwo;

  public final View dividerThree;

  public final ConstraintLayout footerLayout;

  /**
   * Many parameters share a type, ImageView, View or RadialMenuButton, so the argument order in
   * bind must match this list exactly; a swap compiles and silently mixes up views.
   */
  private ReadingScreenBinding(ConstraintLayout rootView,
      LottieAnimationView lottieView, ImageView imageTop,
      ConstraintLayout container, ImageView imageLeft,
      ImageView imageRight, ImageView imageCenter, Button button,
      ConstraintLayout panel, TextView textTitle, ImageView imageClose,
      TextView textBody, ImageView imageBadge, ImageView imageStart,
      ImageView imageEnd, LinearLayout rowLayout,
      RoundCornerProgressBar progressBar, ImageView imageExtra,
      RadialMenuButton menuButtonA, RadialMenuButton menuButtonB,
      RadialMenuButton menuButtonC, Group group, ImageView imageMarker,
      View dividerOne, ConstraintLayout cardLayout,
      TextView textCaption, ImageView imageHint,
      ImageView imageHintTwo, Button actionButton,
      ReadingAssistantOverlayView overlayView, ConstraintLayout contentLayout,
      TextView textFooter, LottieAnimationView lottieSecondary,
      PagedTextView pagedText, View dividerTwo, View dividerThree,
      ConstraintLayout footerLayout) {
    this.rootView = rootView;
    this.lottieView = lottieView;
    this.imageTop = imageTop;
    this.container = container;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.imageCenter = imageCenter;
    this.button = button;
    this.panel = panel;
    this.textTitle = textTitle;
    this.imageClose = imageClose;
    this.textBody = textBody;
    this.imageBadge = imageBadge;
    this.imageStart = imageStart;
    this.imageEnd = imageEnd;
    this.rowLayout = rowLayout;
    this.progressBar = progressBar;
    this.imageExtra = imageExtra;
    this.menuButtonA = menuButtonA;
    this.menuButtonB = menuButtonB;
    this.menuButtonC = menuButtonC;
    this.group = group;
    this.imageMarker = imageMarker;
    this.dividerOne = dividerOne;
    this.cardLayout = cardLayout;
    this.textCaption = textCaption;
    this.imageHint = imageHint;
    this.imageHintTwo = imageHintTwo;
    this.actionButton = actionButton;
    this.overlayView = overlayView;
    this.contentLayout = contentLayout;
    this.textFooter = textFooter;
    this.lottieSecondary = lottieSecondary;
    this.pagedText = pagedText;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.footerLayout = footerLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ReadingScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. Adding the view after inflation keeps
   * the returned root the inflated layout.
   */
  public static ReadingScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558447, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in a fixed order and throws NullPointerException naming the first absent id.
   * Views typed as plain View are not cast, so any view type is accepted for those three ids.
   */
  public static ReadingScreenBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Leaving this block early keeps id at the failing value; only the final return exits the
    // block normally.
    missingId: {
      id = 2131361889;
      LottieAnimationView lottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = 2131361934;
      ImageView imageTop = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTop == null) {
        break missingId;
      }

      id = 2131361950;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362089;
      ImageView imageLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = 2131362112;
      ImageView imageRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = 2131362124;
      ImageView imageCenter = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageCenter == null) {
        break missingId;
      }

      id = 2131362295;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131362300;
      ConstraintLayout panel = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = 2131362301;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = 2131362302;
      ImageView imageClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = 2131362303;
      TextView textBody = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textBody == null) {
        break missingId;
      }

      id = 2131362521;
      ImageView imageBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageBadge == null) {
        break missingId;
      }

      id = 2131362526;
      ImageView imageStart = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageStart == null) {
        break missingId;
      }

      id = 2131362616;
      ImageView imageEnd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageEnd == null) {
        break missingId;
      }

      id = 2131362692;
      LinearLayout rowLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      id = 2131362696;
      RoundCornerProgressBar progressBar = (RoundCornerProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131362733;
      ImageView imageExtra = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageExtra == null) {
        break missingId;
      }

      id = 2131362753;
      RadialMenuButton menuButtonA = (RadialMenuButton) ViewBindings.findChildViewById(rootView, id);
      if (menuButtonA == null) {
        break missingId;
      }

      id = 2131362754;
      RadialMenuButton menuButtonB = (RadialMenuButton) ViewBindings.findChildViewById(rootView, id);
      if (menuButtonB == null) {
        break missingId;
      }

      id = 2131362755;
      RadialMenuButton menuButtonC = (RadialMenuButton) ViewBindings.findChildViewById(rootView, id);
      if (menuButtonC == null) {
        break missingId;
      }

      id = 2131362758;
      // A Group is a ConstraintLayout helper, but it is still found by id like any other child and
      // must be present.
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = 2131362759;
      ImageView imageMarker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMarker == null) {
        break missingId;
      }

      id = 2131362760;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = 2131362761;
      ConstraintLayout cardLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = 2131362762;
      TextView textCaption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCaption == null) {
        break missingId;
      }

      id = 2131362763;
      ImageView imageHint = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageHint == null) {
        break missingId;
      }

      id = 2131362764;
      ImageView imageHintTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageHintTwo == null) {
        break missingId;
      }

      id = 2131362769;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131362771;
      ReadingAssistantOverlayView overlayView = (ReadingAssistantOverlayView) ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      // contentLayout is the root itself, cast rather than looked up, so it always exists once the
      // root is a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362885;
      TextView textFooter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textFooter == null) {
        break missingId;
      }

      id = 2131362912;
      LottieAnimationView lottieSecondary = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieSecondary == null) {
        break missingId;
      }

      id = 2131362976;
      PagedTextView pagedText = (PagedTextView) ViewBindings.findChildViewById(rootView, id);
      if (pagedText == null) {
        break missingId;
      }

      id = 2131362977;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = 2131363014;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = 2131363032;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // Passes the root twice in effect: once as rootView and again as contentLayout, so both
      // refer to the same view.
      return new ReadingScreenBinding((ConstraintLayout) rootView, lottieView, imageTop, container,
          imageLeft, imageRight, imageCenter, button, panel, textTitle, imageClose, textBody,
          imageBadge, imageStart, imageEnd, rowLayout, progressBar, imageExtra, menuButtonA,
          menuButtonB, menuButtonC, group, imageMarker, dividerOne, cardLayout, textCaption,
          imageHint, imageHintTwo, actionButton, overlayView, contentLayout, textFooter,
          lottieSecondary, pagedText, dividerTwo, dividerThree, footerLayout);
    }
    // Only reached after a break, so id always holds an id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

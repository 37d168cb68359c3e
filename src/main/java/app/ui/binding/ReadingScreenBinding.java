/*
 * Binds the reading screen layout to thirty-five child views plus the root. These include two
 * LottieAnimationView instances, a RoundCornerProgressBar, three RadialMenuButton instances, a
 * constraint Group, a PagedTextView and a ReadingAssistantOverlayView, along with many images,
 * texts, buttons and containers. inflate builds the view tree and passes its root to bind, which
 * resolves every child id and only then calls the private constructor. The root is kept twice, as
 * rootView and as contentLayout, and here rootView is public as well as returned by getRoot.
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
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import androidx.viewbinding.ViewBindings;
import si.alvovel.kobi.kobi.utils.custom_views.PagedTextView;
import si.alvovel.kobi.kobi.utils.custom_views.RadialMenuButton;
import si.alvovel.kobi.kobi.utils.custom_views.ReadingAssistantOverlayView;

public final class ReadingScreenBinding {
  /**
   * This field is public and is also returned by getRoot; contentLayout refers to the same object,
   * so any of the three reaches the root.
   */
  public final ConstraintLayout rootView;

  public final LottieAnimationView animationOverlay;

  public final ImageView pageInfoButton;

  public final ConstraintLayout bookmarkContainer;

  public final ImageView imageLeft;

  public final ImageView imageRight;

  public final ImageView imageCenter;

  public final Button finishBookButton;

  public final ConstraintLayout finishedBookOverlay;

  public final TextView bookTitleText;

  public final ImageView buddyPortrait;

  public final TextView bookAuthorText;

  public final ImageView imageBadge;

  public final ImageView exitButton;

  public final ImageView imageEnd;

  public final LinearLayout pageControls;

  public final RoundCornerProgressBar pagesProgressBar;

  public final ImageView mainSettingsButton;

  public final RadialMenuButton radialButtonRules;

  public final RadialMenuButton radialButtonTools;

  public final RadialMenuButton radialButtonTypography;

  /**
   * A ConstraintLayout Group draws nothing itself. It applies visibility to the views it
   * references, and the layout decides which views those are, not this class.
   */
  public final Group group;

  public final ImageView radialCloseButton;

  /**
   * Declared as plain View, so bind accepts whatever view class the layout uses for this id, with
   * no cast.
   */
  public final View radialMenuOverlay;

  public final ConstraintLayout radialMenuBubbleContainer;

  public final TextView radialMenuBubbleText;

  public final ImageView buddyImage;

  public final ImageView imageHintTwo;

  public final Button readAgainButton;

  public final ReadingAssistantOverlayView readingAssistant;

  public final ConstraintLayout contentLayout;

  public final TextView txtDebug;

  public final LottieAnimationView startTransitionOverlay;

  public final PagedTextView textSurface;

  public final View textSurfaceBackground;

  public final View darkOverlay;

  public final ConstraintLayout footerLayout;

  /**
   * The constructor is private; only bind calls it, after each child has been found, so no field
   * of a returned binding is null.
   */
  private ReadingScreenBinding(ConstraintLayout rootView,
      LottieAnimationView animationOverlay, ImageView pageInfoButton,
      ConstraintLayout bookmarkContainer, ImageView imageLeft,
      ImageView imageRight, ImageView imageCenter, Button finishBookButton,
      ConstraintLayout finishedBookOverlay, TextView bookTitleText, ImageView buddyPortrait,
      TextView bookAuthorText, ImageView imageBadge, ImageView exitButton,
      ImageView imageEnd, LinearLayout pageControls,
      RoundCornerProgressBar pagesProgressBar, ImageView mainSettingsButton,
      RadialMenuButton radialButtonRules, RadialMenuButton radialButtonTools,
      RadialMenuButton radialButtonTypography, Group group, ImageView radialCloseButton,
      View radialMenuOverlay, ConstraintLayout radialMenuBubbleContainer,
      TextView radialMenuBubbleText, ImageView buddyImage,
      ImageView imageHintTwo, Button readAgainButton,
      ReadingAssistantOverlayView readingAssistant, ConstraintLayout contentLayout,
      TextView txtDebug, LottieAnimationView startTransitionOverlay,
      PagedTextView textSurface, View textSurfaceBackground, View darkOverlay,
      ConstraintLayout footerLayout) {
    this.rootView = rootView;
    this.animationOverlay = animationOverlay;
    this.pageInfoButton = pageInfoButton;
    this.bookmarkContainer = bookmarkContainer;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.imageCenter = imageCenter;
    this.finishBookButton = finishBookButton;
    this.finishedBookOverlay = finishedBookOverlay;
    this.bookTitleText = bookTitleText;
    this.buddyPortrait = buddyPortrait;
    this.bookAuthorText = bookAuthorText;
    this.imageBadge = imageBadge;
    this.exitButton = exitButton;
    this.imageEnd = imageEnd;
    this.pageControls = pageControls;
    this.pagesProgressBar = pagesProgressBar;
    this.mainSettingsButton = mainSettingsButton;
    this.radialButtonRules = radialButtonRules;
    this.radialButtonTools = radialButtonTools;
    this.radialButtonTypography = radialButtonTypography;
    this.group = group;
    this.radialCloseButton = radialCloseButton;
    this.radialMenuOverlay = radialMenuOverlay;
    this.radialMenuBubbleContainer = radialMenuBubbleContainer;
    this.radialMenuBubbleText = radialMenuBubbleText;
    this.buddyImage = buddyImage;
    this.imageHintTwo = imageHintTwo;
    this.readAgainButton = readAgainButton;
    this.readingAssistant = readingAssistant;
    this.contentLayout = contentLayout;
    this.txtDebug = txtDebug;
    this.startTransitionOverlay = startTransitionOverlay;
    this.textSurface = textSurface;
    this.textSurfaceBackground = textSurfaceBackground;
    this.darkOverlay = darkOverlay;
    this.footerLayout = footerLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no container layout params and stays detached
   * until the caller adds it.
   */
  public static ReadingScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ReadingScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the parent only shapes the layout
    // params. The explicit addView below does the attaching and throws if parent is null.
    View root = inflater.inflate(2131558447, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs on the root whether or not it was attached.
    return bind(root);
  }

  /**
   * Lookups run in ascending id order and stop at the first null, so once one fails the later
   * children are not checked. A view of the wrong class fails at its cast with ClassCastException
   * instead of the missing-view message.
   */
  public static ReadingScreenBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = 2131361889;
      // The binding only stores this reference; nothing here loads or plays an animation.
      LottieAnimationView animationOverlay = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animationOverlay == null) {
        break missingId;
      }

      id = 2131361934;
      ImageView pageInfoButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pageInfoButton == null) {
        break missingId;
      }

      id = 2131361950;
      ConstraintLayout bookmarkContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bookmarkContainer == null) {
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
      Button finishBookButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (finishBookButton == null) {
        break missingId;
      }

      id = 2131362300;
      ConstraintLayout finishedBookOverlay = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (finishedBookOverlay == null) {
        break missingId;
      }

      id = 2131362301;
      TextView bookTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bookTitleText == null) {
        break missingId;
      }

      id = 2131362302;
      ImageView buddyPortrait = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (buddyPortrait == null) {
        break missingId;
      }

      id = 2131362303;
      TextView bookAuthorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bookAuthorText == null) {
        break missingId;
      }

      id = 2131362521;
      ImageView imageBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageBadge == null) {
        break missingId;
      }

      id = 2131362526;
      ImageView exitButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = 2131362616;
      ImageView imageEnd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageEnd == null) {
        break missingId;
      }

      id = 2131362692;
      LinearLayout pageControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageControls == null) {
        break missingId;
      }

      id = 2131362696;
      // The bar comes from a third-party library; the binding sets no progress value and only
      // exposes the view.
      RoundCornerProgressBar pagesProgressBar = (RoundCornerProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pagesProgressBar == null) {
        break missingId;
      }

      id = 2131362733;
      ImageView mainSettingsButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsButton == null) {
        break missingId;
      }

      id = 2131362753;
      RadialMenuButton radialButtonRules = (RadialMenuButton) ViewBindings.findChildViewById(rootView, id);
      if (radialButtonRules == null) {
        break missingId;
      }

      id = 2131362754;
      RadialMenuButton radialButtonTools = (RadialMenuButton) ViewBindings.findChildViewById(rootView, id);
      if (radialButtonTools == null) {
        break missingId;
      }

      id = 2131362755;
      RadialMenuButton radialButtonTypography = (RadialMenuButton) ViewBindings.findChildViewById(rootView, id);
      if (radialButtonTypography == null) {
        break missingId;
      }

      id = 2131362758;
      // A Group is a helper inside ConstraintLayout, not a drawn child. It still carries an id in
      // the tree, so it is found the same way as the other views.
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = 2131362759;
      ImageView radialCloseButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (radialCloseButton == null) {
        break missingId;
      }

      id = 2131362760;
      // There is no cast because the field type is View, so only the presence of the id is
      // checked, not the view's class.
      View radialMenuOverlay = ViewBindings.findChildViewById(rootView, id);
      if (radialMenuOverlay == null) {
        break missingId;
      }

      id = 2131362761;
      ConstraintLayout radialMenuBubbleContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (radialMenuBubbleContainer == null) {
        break missingId;
      }

      id = 2131362762;
      TextView radialMenuBubbleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (radialMenuBubbleText == null) {
        break missingId;
      }

      id = 2131362763;
      ImageView buddyImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (buddyImage == null) {
        break missingId;
      }

      id = 2131362764;
      ImageView imageHintTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageHintTwo == null) {
        break missingId;
      }

      id = 2131362769;
      Button readAgainButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (readAgainButton == null) {
        break missingId;
      }

      id = 2131362771;
      ReadingAssistantOverlayView readingAssistant = (ReadingAssistantOverlayView) ViewBindings.findChildViewById(rootView, id);
      if (readingAssistant == null) {
        break missingId;
      }

      // Set from the root without a lookup, since findChildViewById searches only the root's
      // descendants. A root that is not a ConstraintLayout throws ClassCastException here, after
      // the earlier lookups have already passed and before txtDebug and the rest are checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362885;
      TextView txtDebug = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtDebug == null) {
        break missingId;
      }

      id = 2131362912;
      LottieAnimationView startTransitionOverlay = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (startTransitionOverlay == null) {
        break missingId;
      }

      id = 2131362976;
      PagedTextView textSurface = (PagedTextView) ViewBindings.findChildViewById(rootView, id);
      if (textSurface == null) {
        break missingId;
      }

      id = 2131362977;
      // Like radialMenuOverlay, this is kept as a plain View, so any class with this id is
      // accepted; the same holds for darkOverlay below.
      View textSurfaceBackground = ViewBindings.findChildViewById(rootView, id);
      if (textSurfaceBackground == null) {
        break missingId;
      }

      id = 2131363014;
      View darkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (darkOverlay == null) {
        break missingId;
      }

      id = 2131363032;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list exactly. Many neighbours
      // share a type, such as the runs of ImageView and ConstraintLayout arguments, so a swapped
      // pair would still compile and bind the wrong views. rootView and contentLayout receive the
      // same object.
      return new ReadingScreenBinding((ConstraintLayout) rootView, animationOverlay, pageInfoButton, bookmarkContainer,
          imageLeft, imageRight, imageCenter, finishBookButton, finishedBookOverlay, bookTitleText, buddyPortrait, bookAuthorText,
          imageBadge, exitButton, imageEnd, pageControls, pagesProgressBar, mainSettingsButton, radialButtonRules,
          radialButtonTools, radialButtonTypography, group, radialCloseButton, radialMenuOverlay, radialMenuBubbleContainer, radialMenuBubbleText,
          buddyImage, imageHintTwo, readAgainButton, readingAssistant, contentLayout, txtDebug,
          startTransitionOverlay, textSurface, textSurfaceBackground, darkOverlay, footerLayout);
    }
    // Reached only by a break, with id still holding the last value assigned. For example, if
    // bookTitleText is found but buddyPortrait is not, id holds the buddyPortrait constant and the
    // message shows that resource's full name. An id with no resource entry makes getResourceName
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

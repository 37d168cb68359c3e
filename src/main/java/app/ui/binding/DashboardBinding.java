/*
 * Wraps an inflated dashboard view tree in an object whose public final fields hold its child
 * views, so callers reach each view without their own lookups. inflate builds the tree from a
 * fixed layout resource and hands it to bind. bind can also be called on a tree inflated
 * elsewhere. bind finds eighteen children by fixed ids in ascending id order, casts the root to
 * ConstraintLayout, and passes everything to the private constructor, which only stores
 * references. A missing child ends binding with a NullPointerException naming that id's resource,
 * and the object keeps no other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.jawnnypoo.physicslayout.PhysicsRelativeLayout;

import si.alvovel.kobi.kobi.utils.custom_views.KobiGraphWeek;
import si.alvovel.kobi.kobi.utils.custom_views.RoundInfoView;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

/**
 * Binding for the dashboard layout. Fields are filled by position from the constructor parameters,
 * whose names differ, for example usedSpace becomes titleText and graph becomes weekGraph.
 */
public final class DashboardBinding {
  /**
   * Private root of the bound tree, reachable only through getRoot; bind passes the same object
   * into secondLayout as well.
   */
  private final ConstraintLayout rootView;

  public final LottieAnimationView animationOne;

  public final LottieAnimationView animationTwo;

  public final ImageView imageView;

  public final RoundInfoView infoOne;

  public final RoundInfoView infoTwo;

  public final RoundInfoView infoThree;

  public final RoundInfoView infoFour;

  public final View collisionBlocker;

  public final Guideline endGuideline;

  public final Guideline topGuideline;

  public final Guideline startGuideline;

  public final ImageView iconOne;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final PhysicsRelativeLayout physicsLayout;

  /**
   * Not a separate child: bind passes the cast root here, so this field and getRoot return one
   * object.
   */
  public final ConstraintLayout secondLayout;

  public final TwoFontTextView titleText;

  public final View footerLine;

  public final KobiGraphWeek weekGraph;

  /**
   * Only stores references; instances come from bind, which has already checked every looked-up
   * argument for null before this runs.
   */
  private DashboardBinding(ConstraintLayout rootView,
      LottieAnimationView orientAnimation, LottieAnimationView wlAnimation,
      ImageView bmImage, RoundInfoView firstView,
      RoundInfoView secondView, RoundInfoView thirdView,
      RoundInfoView fourthView, View overlayCenter,
      Guideline guideLine, Guideline guideSecond,
      Guideline guideFirst, ImageView statusBarIcon,
      ImageView dndIcon, ImageView touchLockIcon,
      PhysicsRelativeLayout physicsLayout, ConstraintLayout mainLayout,
      TwoFontTextView usedSpace, View footerLine,
      KobiGraphWeek graph) {
    this.rootView = rootView;
    this.animationOne = orientAnimation;
    this.animationTwo = wlAnimation;
    this.imageView = bmImage;
    this.infoOne = firstView;
    this.infoTwo = secondView;
    this.infoThree = thirdView;
    this.infoFour = fourthView;
    this.collisionBlocker = overlayCenter;
    this.endGuideline = guideLine;
    this.topGuideline = guideSecond;
    this.startGuideline = guideFirst;
    this.iconOne = statusBarIcon;
    this.iconTwo = dndIcon;
    this.iconThree = touchLockIcon;
    this.physicsLayout = physicsLayout;
    this.secondLayout = mainLayout;
    this.titleText = usedSpace;
    this.footerLine = footerLine;
    this.weekGraph = graph;
  }

  /**
   * Returns the exact view that was given to bind, for the caller to attach or set as content.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls addView on it.
   */
  public static DashboardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned view is the layout's
    // own root rather than the parent; passing parent still lets the inflater build layout params
    // for that root.
    View root = inflater.inflate(2131558571, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind throws, the view has already been added to
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the required ids, but the root itself must be a
   * ConstraintLayout or the cast partway through throws ClassCastException.
   */
  public static DashboardBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // so its resource name can be reported.
    int id;
    // id is declared outside the labelled block, so after a break it is still in scope and holds
    // the id of the lookup that failed; reaching the return means every view was found.
    missingId: {
      id = 2131361895;
      // findChildViewById searches below rootView and its generic result is cast to the declared
      // type at assignment, so a view of another class under this id throws ClassCastException
      // rather than being reported as missing.
      LottieAnimationView orientAnimation = ViewBindings.findChildViewById(rootView, id);
      if (orientAnimation == null) {
        break missingId;
      }

      id = 2131361927;
      LottieAnimationView wlAnimation = ViewBindings.findChildViewById(rootView, id);
      if (wlAnimation == null) {
        break missingId;
      }

      id = 2131361980;
      ImageView bmImage = ViewBindings.findChildViewById(rootView, id);
      if (bmImage == null) {
        break missingId;
      }

      id = 2131362107;
      RoundInfoView firstView = ViewBindings.findChildViewById(rootView, id);
      if (firstView == null) {
        break missingId;
      }

      id = 2131362108;
      RoundInfoView secondView = ViewBindings.findChildViewById(rootView, id);
      if (secondView == null) {
        break missingId;
      }

      id = 2131362109;
      RoundInfoView thirdView = ViewBindings.findChildViewById(rootView, id);
      if (thirdView == null) {
        break missingId;
      }

      id = 2131362110;
      RoundInfoView fourthView = ViewBindings.findChildViewById(rootView, id);
      if (fourthView == null) {
        break missingId;
      }

      id = 2131362136;
      View overlayCenter = ViewBindings.findChildViewById(rootView, id);
      if (overlayCenter == null) {
        break missingId;
      }

      id = 2131362341;
      Guideline guideLine = ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      id = 2131362342;
      Guideline guideSecond = ViewBindings.findChildViewById(rootView, id);
      if (guideSecond == null) {
        break missingId;
      }

      id = 2131362344;
      Guideline guideFirst = ViewBindings.findChildViewById(rootView, id);
      if (guideFirst == null) {
        break missingId;
      }

      id = 2131362693;
      ImageView statusBarIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusBarIcon == null) {
        break missingId;
      }

      id = 2131362694;
      ImageView dndIcon = ViewBindings.findChildViewById(rootView, id);
      if (dndIcon == null) {
        break missingId;
      }

      id = 2131362695;
      ImageView touchLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (touchLockIcon == null) {
        break missingId;
      }

      id = 2131362721;
      PhysicsRelativeLayout physicsLayout = ViewBindings.findChildViewById(rootView, id);
      if (physicsLayout == null) {
        break missingId;
      }

      // The root is taken as this layout without a lookup. The cast sits after fifteen lookups, so
      // with a non-ConstraintLayout root, a missing view among those fifteen is still reported as
      // missing, while the last three lookups are never reached because the cast throws first.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = 2131362998;
      TwoFontTextView usedSpace = ViewBindings.findChildViewById(rootView, id);
      if (usedSpace == null) {
        break missingId;
      }

      id = 2131363012;
      View footerLine = ViewBindings.findChildViewById(rootView, id);
      if (footerLine == null) {
        break missingId;
      }

      id = 2131363064;
      KobiGraphWeek graph = ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      // mainLayout fills both the root slot and the secondLayout slot of the constructor.
      return new DashboardBinding(mainLayout, orientAnimation, wlAnimation, bmImage,
          firstView, secondView, thirdView, fourthView, overlayCenter, guideLine, guideSecond,
          guideFirst, statusBarIcon, dndIcon, touchLockIcon, physicsLayout, mainLayout, usedSpace,
          footerLine, graph);
    }
    // Runs only after a break; getResourceName turns the failed id into its package-qualified
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

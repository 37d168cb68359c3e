/*
 * Binds the views of a list screen layout whose root is a CoordinatorLayout and exposes them as
 * final fields. inflate creates the hierarchy and always routes its root through bind, which looks
 * up nine required children in a fixed order. The first absent child aborts binding with an
 * exception naming that view, so a returned instance always has every field non-null. Fields and
 * getRoot refer to the live views, so changes made through them show on screen.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import androidx.viewbinding.ViewBindings;

public final class ListBinding {
  /**
   * bind casts the root to CoordinatorLayout, so inflating or binding a layout with another root
   * class throws ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final KobiHeaderView headerView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView statusText;

  /**
   * Typed as plain View, so any view class carrying this id is accepted without a cast.
   */
  @NonNull
  public final View divider;

  private ListBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull TextView titleText, @NonNull RecyclerView recyclerView,
      @NonNull TextView emptyText, @NonNull LinearLayout footerLayout,
      @NonNull KobiHeaderView headerView, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView statusText, @NonNull View divider) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.footerLayout = footerLayout;
    this.headerView = headerView;
    this.contentLayout = contentLayout;
    this.statusText = statusText;
    this.divider = divider;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload, so callers always state the parent and whether to attach.
   */
  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it; attaching happens
    // explicitly below so that the returned view is the new root and not the parent.
    View root = inflater.inflate(2131558550, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBinding bind(@NonNull View rootView) {
    // Each required view records its id first, so a missing one can be reported by name.
    int id;
    // A break from any check leaves this block with id still set to the view that was missing,
    // which the code after the block reports.
    missingId: {
      id = 2131361939;
      LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131361940;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131361947;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362131;
      TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131362133;
      LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The headerView lookup uses the same id as in the form, search and stories bindings.
      id = 2131362361;
      KobiHeaderView headerView = (KobiHeaderView) ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = 2131362515;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362782;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131362852;
      // No cast is applied here, so this lookup cannot throw ClassCastException the way the typed
      // ones can.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null views.
      return new ListBinding((CoordinatorLayout) rootView, headerLayout, titleText, recyclerView,
          emptyText, footerLayout, headerView, contentLayout, statusText, divider);
    }
    // Only the first missing id is reported; a layout missing several views needs one correction
    // per run to see each.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

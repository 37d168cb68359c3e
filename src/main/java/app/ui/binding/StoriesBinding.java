/*
 * Binds the views of a stories screen, with an app bar, three recycler views, a nested scroll view
 * and a story creator view under a CoordinatorLayout root. inflate creates the hierarchy and
 * passes its root to bind, which checks each required child in a fixed order. The first missing
 * child ends binding with an exception naming it, so a returned instance has every field non-null.
 * containerLayout and getRoot return the same root object.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import si.alvovel.kobi.kobi.utils.custom_views.StoryCreatorView;
import androidx.viewbinding.ViewBindings;

public final class StoriesBinding {
  /**
   * bind casts the root to CoordinatorLayout, so any other root class throws ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Looked up with the id used for recyclerView in the list and search bindings.
   */
  @NonNull
  public final RecyclerView topRecyclerView;

  /**
   * Both dividers are typed as plain View, so they need no cast and accept any view class with
   * their ids.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final LinearLayout filterLayout;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final KobiHeaderView headerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ConstraintLayout languageOverlayContainer;

  @NonNull
  public final RecyclerView storiesRecyclerView;

  @NonNull
  public final ConstraintLayout storyLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * Same object as rootView, obtained by casting the root rather than by an id lookup.
   */
  @NonNull
  public final CoordinatorLayout containerLayout;

  @NonNull
  public final StoryCreatorView storyCreatorView;

  private StoriesBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull RecyclerView topRecyclerView, @NonNull View firstDivider,
      @NonNull LinearLayout filterLayout, @NonNull View secondDivider,
      @NonNull RecyclerView recyclerView, @NonNull KobiHeaderView headerView,
      @NonNull NestedScrollView scrollView, @NonNull ConstraintLayout languageOverlayContainer,
      @NonNull RecyclerView storiesRecyclerView, @NonNull ConstraintLayout storyLayout,
      @NonNull TextView emptyText, @NonNull ConstraintLayout footerLayout,
      @NonNull CoordinatorLayout containerLayout, @NonNull StoryCreatorView storyCreatorView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.topRecyclerView = topRecyclerView;
    this.firstDivider = firstDivider;
    this.filterLayout = filterLayout;
    this.secondDivider = secondDivider;
    this.recyclerView = recyclerView;
    this.headerView = headerView;
    this.scrollView = scrollView;
    this.languageOverlayContainer = languageOverlayContainer;
    this.storiesRecyclerView = storiesRecyclerView;
    this.storyLayout = storyLayout;
    this.emptyText = emptyText;
    this.footerLayout = footerLayout;
    this.containerLayout = containerLayout;
    this.storyCreatorView = storyCreatorView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the new root is returned; the parent, if any, still gives it
    // layout params.
    View root = inflater.inflate(2131558551, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoriesBinding bind(@NonNull View rootView) {
    // Each required view records its id first, so a missing one can be reported by name.
    int id;
    // A null from any lookup breaks out here with id left at the failing view's id, for the error
    // code after the block.
    missingId: {
      id = 2131361893;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The first of three recycler views; each has its own id and is checked separately.
      id = 2131361947;
      RecyclerView topRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (topRecyclerView == null) {
        break missingId;
      }

      id = 2131361953;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = 2131361954;
      LinearLayout filterLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = 2131361963;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      // Unlike topRecyclerView, this one uses an id of its own that no other binding here looks
      // up.
      id = 2131362135;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The same header id is required by the form, list and search bindings.
      id = 2131362361;
      KobiHeaderView headerView = (KobiHeaderView) ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = 2131362373;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131362449;
      ConstraintLayout languageOverlayContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (languageOverlayContainer == null) {
        break missingId;
      }

      id = 2131362465;
      RecyclerView storiesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (storiesRecyclerView == null) {
        break missingId;
      }

      id = 2131362466;
      ConstraintLayout storyLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (storyLayout == null) {
        break missingId;
      }

      id = 2131362467;
      TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131362637;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // This cast runs before storyCreatorView is checked, so a wrong root class throws
      // ClassCastException before that check.
      CoordinatorLayout containerLayout = (CoordinatorLayout) rootView;

      // The final required check; id is set again because the cast above leaves it at the
      // footerLayout id.
      id = 2131362923;
      StoryCreatorView storyCreatorView = (StoryCreatorView) ViewBindings.findChildViewById(rootView, id);
      if (storyCreatorView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed and both casts of the root pass.
      return new StoriesBinding((CoordinatorLayout) rootView, appBarLayout, topRecyclerView,
          firstDivider, filterLayout, secondDivider, recyclerView, headerView, scrollView,
          languageOverlayContainer, storiesRecyclerView, storyLayout, emptyText, footerLayout,
          containerLayout, storyCreatorView);
    }
    // Reports the resource name of the first missing view; later missing views are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

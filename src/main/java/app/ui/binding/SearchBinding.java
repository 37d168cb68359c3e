/*
 * Binds the views of a search screen with a root CoordinatorLayout, a search box, a chip row, a
 * level spinner and a result list. inflate creates the layout and always hands its root to bind.
 * bind looks up each required child in a fixed order and stops at the first one that is absent,
 * throwing with that view's resource name. A returned instance holds only non-null references into
 * the live hierarchy, and the container field is the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.skydoves.powerspinner.PowerSpinnerView;

import si.alvovel.kobi.kobi.utils.custom_views.CategoryChipView;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import androidx.viewbinding.ViewBindings;

public final class SearchBinding {
  /**
   * bind casts the root to CoordinatorLayout twice, so a root of any other class throws
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final ChipGroup chipGroup;

  /**
   * The five chip fields are each required and are looked up with their own ids; the third uses an
   * id two above the second, not one.
   */
  @NonNull
  public final CategoryChipView firstChip;

  @NonNull
  public final CategoryChipView secondChip;

  @NonNull
  public final CategoryChipView thirdChip;

  @NonNull
  public final CategoryChipView fourthChip;

  @NonNull
  public final CategoryChipView fifthChip;

  @NonNull
  public final KobiHeaderView headerView;

  /**
   * Looked up with the same id as languageOverlayContainer in the reel and stories bindings.
   */
  @NonNull
  public final ConstraintLayout languageOverlayContainer;

  @NonNull
  public final PowerSpinnerView levelSpinner;

  /**
   * Same object as rootView, taken by a cast rather than an id lookup.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final SearchView searchView;

  private SearchBinding(@NonNull CoordinatorLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull HorizontalScrollView scrollView, @NonNull ChipGroup chipGroup,
      @NonNull CategoryChipView firstChip, @NonNull CategoryChipView secondChip,
      @NonNull CategoryChipView thirdChip, @NonNull CategoryChipView fourthChip,
      @NonNull CategoryChipView fifthChip, @NonNull KobiHeaderView headerView,
      @NonNull ConstraintLayout languageOverlayContainer, @NonNull PowerSpinnerView levelSpinner,
      @NonNull CoordinatorLayout container, @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.chipGroup = chipGroup;
    this.firstChip = firstChip;
    this.secondChip = secondChip;
    this.thirdChip = thirdChip;
    this.fourthChip = fourthChip;
    this.fifthChip = fifthChip;
    this.headerView = headerView;
    this.languageOverlayContainer = languageOverlayContainer;
    this.levelSpinner = levelSpinner;
    this.container = container;
    this.searchView = searchView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; attachment is separate so the returned view is
    // the new root.
    View root = inflater.inflate(2131558549, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBinding bind(@NonNull View rootView) {
    // Each required view records its id first, so a missing one can be reported by name.
    int id;
    // Any failed check breaks out of this block with id still holding the failing view's id.
    missingId: {
      id = 2131361947;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362076;
      HorizontalScrollView scrollView = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131362077;
      ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      // Each chip is checked separately, so the error names exactly which chip is absent.
      id = 2131362099;
      CategoryChipView firstChip = (CategoryChipView) ViewBindings.findChildViewById(rootView, id);
      if (firstChip == null) {
        break missingId;
      }

      id = 2131362100;
      CategoryChipView secondChip = (CategoryChipView) ViewBindings.findChildViewById(rootView, id);
      if (secondChip == null) {
        break missingId;
      }

      id = 2131362102;
      CategoryChipView thirdChip = (CategoryChipView) ViewBindings.findChildViewById(rootView, id);
      if (thirdChip == null) {
        break missingId;
      }

      id = 2131362103;
      CategoryChipView fourthChip = (CategoryChipView) ViewBindings.findChildViewById(rootView, id);
      if (fourthChip == null) {
        break missingId;
      }

      id = 2131362104;
      CategoryChipView fifthChip = (CategoryChipView) ViewBindings.findChildViewById(rootView, id);
      if (fifthChip == null) {
        break missingId;
      }

      id = 2131362361;
      KobiHeaderView headerView = (KobiHeaderView) ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = 2131362449;
      ConstraintLayout languageOverlayContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (languageOverlayContainer == null) {
        break missingId;
      }

      id = 2131362468;
      PowerSpinnerView levelSpinner = (PowerSpinnerView) ViewBindings.findChildViewById(rootView, id);
      if (levelSpinner == null) {
        break missingId;
      }

      // The root is cast before searchView is checked, so a root of the wrong class throws
      // ClassCastException even when searchView is also absent.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      // The last required lookup; id is reassigned here because the cast above did not change it.
      id = 2131362829;
      SearchView searchView = (SearchView) ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded and both root casts passed.
      return new SearchBinding((CoordinatorLayout) rootView, recyclerView, scrollView, chipGroup,
          firstChip, secondChip, thirdChip, fourthChip, fifthChip, headerView, languageOverlayContainer,
          levelSpinner, container, searchView);
    }
    // Only the first missing id in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the twelve views of the rules sheet: inflate builds the layout, bind looks each id up in a
 * fixed order, and the constructor takes the views by array position.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.R;

/**
 * Views of the highlight-rules sheet (layout reader_rules_sheet); bind() fills every field or
 * throws.
 */
public final class RulesBinding {
  private final ConstraintLayout rootView;

  /**
   * Kept as a plain View, so the layout may use any view type here.
   */
  public final View buddyBackground;

  public final ImageView buddyImage;

  public final TextView titleText;

  public final NestedScrollView scrollView;

  public final EditText customRuleTextField;

  public final ImageView clearButton;

  public final ImageView deleteButton;

  public final ImageView cancelButton;

  public final ImageView confirmButton;

  /**
   * Also a plain View, so any view type fits.
   */
  public final View editPanel;

  public final ImageView editButton;

  public final RecyclerView rulesRecyclerView;

  private RulesBinding(ConstraintLayout rootView, View buddyBackground, ImageView buddyImage,
      TextView titleText, NestedScrollView scrollView, EditText customRuleTextField,
      ImageView clearButton, ImageView deleteButton, ImageView cancelButton,
      ImageView confirmButton, View editPanel, ImageView editButton,
      RecyclerView rulesRecyclerView) {
    this.rootView = rootView;
    this.buddyBackground = buddyBackground;
    this.buddyImage = buddyImage;
    this.titleText = titleText;
    this.scrollView = scrollView;
    this.customRuleTextField = customRuleTextField;
    this.clearButton = clearButton;
    this.deleteButton = deleteButton;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.editPanel = editPanel;
    this.editButton = editButton;
    this.rulesRecyclerView = rulesRecyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static RulesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout params even when not attaching, and it must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.reader_rules_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RulesBinding bind(View rootView) {
    // Positions here must match the casts below: indexes 0 and 9 stay View, 2 is the TextView, 3
    // the NestedScrollView, 4 the EditText, 11 the RecyclerView, and the rest are ImageView.
    int[] ids = {R.id.rules_sheet_buddy_background, R.id.rules_sheet_buddy_image,
        R.id.rules_sheet_title_text, R.id.rules_sheet_scroll_view,
        R.id.rules_sheet_custom_rule_text_field, R.id.rules_sheet_clear_button,
        R.id.rules_sheet_delete_button, R.id.rules_sheet_cancel_button,
        R.id.rules_sheet_confirm_button, R.id.rules_sheet_edit_panel,
        R.id.rules_sheet_edit_button, R.id.rules_sheet_recycler_view};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      // Binding stops at the first missing id and names it in the NullPointerException.
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // A view whose type differs from its cast, or a root that isn't a ConstraintLayout, throws
    // ClassCastException.
    return new RulesBinding((ConstraintLayout) rootView, views[0], (ImageView) views[1],
        (TextView) views[2], (NestedScrollView) views[3], (EditText) views[4],
        (ImageView) views[5], (ImageView) views[6], (ImageView) views[7], (ImageView) views[8],
        views[9], (ImageView) views[10], (RecyclerView) views[11]);
  }
}

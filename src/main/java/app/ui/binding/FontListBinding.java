/*
 * Binds a font list view tree. inflate builds it from a fixed layout resource and passes it to
 * bind, which finds four children by id and stores them with the root in public final fields. A
 * missing child stops binding with a NullPointerException naming that view's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class FontListBinding {
  private final ConstraintLayout rootView;

  public final ImageView iconImage;

  public final TwoFontTextView titleText;

  /**
   * A child ConstraintLayout found by its own id, distinct from the root returned by getRoot.
   */
  public final ConstraintLayout contentLayout;

  public final RecyclerView itemList;

  private FontListBinding(ConstraintLayout rootView, ImageView iconImage,
      TwoFontTextView titleText, ConstraintLayout contentLayout,
      RecyclerView itemList) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.itemList = itemList;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FontListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation; attaching is done by hand below, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(2131558570, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FontListBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // so its resource name can be reported.
    int id;
    missingId: {
      id = 2131361909;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362134;
      TwoFontTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362358;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362777;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // Unlike the other bindings in this package, the root is cast only here, after all lookups,
      // so a non-ConstraintLayout root with every child present throws ClassCastException at this
      // point.
      return new FontListBinding((ConstraintLayout) rootView, iconImage, titleText, contentLayout,
          itemList);
    }
    // Example: if the views with ids 2131362134 and 2131362777 are both absent, the block breaks
    // at 2131362134, so only that one is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

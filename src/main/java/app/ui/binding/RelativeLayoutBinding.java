/*
 * Binds a RelativeLayout root with a divider and a title, exposing them as typed fields. inflate
 * creates the view and calls bind, which looks up both children and throws a NullPointerException
 * naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;

public final class RelativeLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Both rootView and container receive the same root object from bind.
   */
  private RelativeLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull View divider, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload here, so callers must always pass a parent argument, even if null,
   * along with the attach flag.
   */
  @NonNull
  public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558596, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // container is the root itself. The cast fails with ClassCastException if the root is not a
      // RelativeLayout, before any lookup runs.
      RelativeLayout container = (RelativeLayout) rootView;

      id = 2131362432;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362433;
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only if both lookups found a view; divider is a plain View, so any view class
      // under its id is accepted.
      return new RelativeLayoutBinding((RelativeLayout) rootView, container, divider, title);
    }
    // id holds whichever of the two ids was assigned last before the break, so the message names
    // the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

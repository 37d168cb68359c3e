/*
 * Binds a small row layout to typed references to a KobiHeaderView, a title text and a
 * SwitchCompat toggle. inflate builds the views and passes the root to bind, which checks each of
 * the three children before the private constructor runs. As a result, a returned binding has no
 * null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;

public final class SettingsRowBinding {
  /**
   * Exposed only through getRoot. The root is not looked up, because findChildViewById searches
   * only below it.
   */
  private final ConstraintLayout rootView;

  public final KobiHeaderView header;

  public final TextView titleText;

  public final SwitchCompat toggle;

  private SettingsRowBinding(ConstraintLayout rootView, KobiHeaderView header,
      TextView titleText, SwitchCompat toggle) {
    this.rootView = rootView;
    this.header = header;
    this.titleText = titleText;
    this.toggle = toggle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SettingsRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView keeps the parent's layout params while attaching by
    // hand. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(2131558443, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsRowBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = 2131362361;
      KobiHeaderView header = (KobiHeaderView) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = 2131363065;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363066;
      SwitchCompat toggle = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      // The root is cast, not checked, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after all three lookups have passed.
      return new SettingsRowBinding((ConstraintLayout) rootView, header, titleText, toggle);
    }
    // id still holds the constant of the lookup that failed; for example, if only the toggle is
    // missing, the toggle's resource is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the recycler_screen layout, so callers reach them without
 * repeated lookups. inflate creates the layout, attaches it to a parent on request and passes the
 * root to bind, which can also take a root inflated elsewhere. bind checks each required child in
 * turn and throws naming the first absent id, so a returned instance has every field filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class RecyclerScreenBinding {
  /**
   * Same object as contentLayout, since bind uses the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TwoFontTextView subtitle;

  private RecyclerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView firstImage, @NonNull RecyclerView list, @NonNull ImageView secondImage,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText,
      @NonNull TwoFontTextView subtitle) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.list = list;
    this.secondImage = secondImage;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.subtitle = subtitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching is left to the addView call below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerScreenBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw, and id is set before each lookup. For example, a root
    // lacking R.id.list but holding R.id.image_first reports list.
    missingId: {
      id = R.id.image_first;
      // The type is inferred from the variable, so a view with this id but of another class throws
      // ClassCastException rather than returning null.
      ImageView firstImage = ViewBindings.findChildViewById(rootView, R.id.image_first);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.list);
      if (list == null) {
        break missingId;
      }

      id = R.id.image_second;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, R.id.image_second);
      if (secondImage == null) {
        break missingId;
      }

      // The root itself, cast rather than looked up; a root of another class throws
      // ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TwoFontTextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      return new RecyclerScreenBinding((ConstraintLayout) rootView, firstImage, list, secondImage,
          contentLayout, titleText, subtitle);
    }
    // Resource name of the missed id, used in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the speech_bubble layout: a Lottie animation view, two
 * images, two buttons, a SpeechBubble view and the ConstraintLayout root. inflate creates the
 * layout, attaches it when asked and passes the root to bind; bind can also be given a root
 * inflated elsewhere. Lookups run one at a time, and the first absent id ends binding with an
 * exception, so a returned instance never has a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.custom_views.SpeechBubble;

public final class SpeechBubbleBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  /**
   * Bound to R.id.image; closeIcon is the separate R.id.image_close view.
   */
  @NonNull
  public final ImageView icon;

  /**
   * Bound to R.id.ok_button; button2 is bound to R.id.next_button.
   */
  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  /**
   * Bound to R.id.custom_view.
   */
  @NonNull
  public final SpeechBubble bubble;

  /**
   * Not looked up: this is the root itself, also returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView closeIcon;

  private SpeechBubbleBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull ImageView icon, @NonNull Button button1,
      @NonNull Button button2, @NonNull SpeechBubble bubble,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView closeIcon) {
    this.rootView = rootView;
    this.animation = animation;
    this.icon = icon;
    this.button1 = button1;
    this.button2 = button2;
    this.bubble = bubble;
    this.contentLayout = contentLayout;
    this.closeIcon = closeIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeechBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpeechBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. addView below does the attaching and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.speech_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeechBubbleBinding bind(@NonNull View rootView) {
    int id;
    // Each miss breaks to the throw with id holding the id just missed, so the lookup order here
    // decides which missing view is reported.
    missingId: {
      id = R.id.animation;
      // The type comes from the variable, so a view with this id but of another class throws
      // ClassCastException instead of giving null.
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, R.id.animation);
      if (animation == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView icon = ViewBindings.findChildViewById(rootView, R.id.image);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button button1 = ViewBindings.findChildViewById(rootView, R.id.ok_button);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button button2 = ViewBindings.findChildViewById(rootView, R.id.next_button);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.custom_view;
      SpeechBubble bubble = ViewBindings.findChildViewById(rootView, R.id.custom_view);
      if (bubble == null) {
        break missingId;
      }

      // Cast, not looked up, so a root that is not a ConstraintLayout throws here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.image_close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, R.id.image_close);
      if (closeIcon == null) {
        break missingId;
      }

      return new SpeechBubbleBinding((ConstraintLayout) rootView, animation, icon, button1,
          button2, bubble, contentLayout, closeIcon);
    }
    // Full resource name of the missed id, used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

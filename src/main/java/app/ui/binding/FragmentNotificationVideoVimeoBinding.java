/*
 * Looks up the three required child views of the layout once and keeps them as fields. inflate
 * creates the layout and hands it to bind, which fails at once with the missing view's resource
 * name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import si.alvovel.kobi.kobi.R;

/**
 * Holds the views of the fragment_notification_video_vimeo layout: the video, its title and the
 * loading animation shown until the video is prepared.
 */
public final class FragmentNotificationVideoVimeoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  private FragmentNotificationVideoVimeoBinding(@NonNull ConstraintLayout rootView,
      @NonNull VideoView videoView, @NonNull TextView titleText,
      @NonNull LottieAnimationView loadingAnimation) {
    this.rootView = rootView;
    this.videoView = videoView;
    this.titleText = titleText;
    this.loadingAnimation = loadingAnimation;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationVideoVimeoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching builds layout params of the parent's type from
    // the root's layout attributes; the root is added only when asked, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_notification_video_vimeo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationVideoVimeoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so after a break id names the missing view; the first one
    // missing, in the order video, title, animation, is the one reported.
    missingId: {
      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.video_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.video_loading_animation;
      LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimation == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new FragmentNotificationVideoVimeoBinding((ConstraintLayout) rootView, videoView,
          titleText, loadingAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout lacks one of the ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

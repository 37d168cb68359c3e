/*
 * Binds the views of a layout with video, image, button and text children to typed fields. inflate
 * creates the hierarchy and passes its root to bind, which checks most children in order and
 * throws at the first missing one. Two lookups, infoLayout and tagsLayout, are optional: they are
 * done without touching id and may leave their fields null. Callers therefore must null-check
 * those two fields, while every other field is non-null in any returned instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class ReelBinding {
  /**
   * The root must be a ConstraintLayout; bind casts it and throws ClassCastException for any other
   * class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final TextView carouselLabel;

  @NonNull
  public final Button changeLanguageButton;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final ConstraintLayout languageOverlayContainer;

  /**
   * Null when the bound hierarchy has no child with this id; bind does not fail in that case.
   */
  @Nullable
  public final LinearLayout infoLayout;

  /**
   * Set the same way as infoLayout, so it may also be null.
   */
  @Nullable
  public final LinearLayout tagsLayout;

  @NonNull
  public final Button loginButton;

  /**
   * The three option buttons use three consecutive ids and are each required, so a layout with
   * fewer than three makes bind throw.
   */
  @NonNull
  public final AppCompatButton optionButton1;

  @NonNull
  public final AppCompatButton optionButton2;

  @NonNull
  public final AppCompatButton optionButton3;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final VideoView videoView;

  private ReelBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout headerLayout,
      @NonNull LinearLayout bodyLayout, @NonNull TextView carouselLabel, @NonNull Button changeLanguageButton,
      @NonNull ImageView leftImage, @NonNull ImageView rightImage,
      @NonNull ConstraintLayout languageOverlayContainer, @Nullable LinearLayout infoLayout,
      @Nullable LinearLayout tagsLayout, @NonNull Button loginButton,
      @NonNull AppCompatButton optionButton1, @NonNull AppCompatButton optionButton2,
      @NonNull AppCompatButton optionButton3, @NonNull ImageView playIcon,
      @NonNull ImageView thumbImage, @NonNull ImageView avatarImage, @NonNull TextView subtitleText,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.bodyLayout = bodyLayout;
    this.carouselLabel = carouselLabel;
    this.changeLanguageButton = changeLanguageButton;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.languageOverlayContainer = languageOverlayContainer;
    this.infoLayout = infoLayout;
    this.tagsLayout = tagsLayout;
    this.loginButton = loginButton;
    this.optionButton1 = optionButton1;
    this.optionButton2 = optionButton2;
    this.optionButton3 = optionButton3;
    this.playIcon = playIcon;
    this.thumbImage = thumbImage;
    this.avatarImage = avatarImage;
    this.subtitleText = subtitleText;
    this.videoView = videoView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so inflate returns the new root; attaching is done below only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(2131558450, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReelBinding bind(@NonNull View rootView) {
    // Each required view records its id first, so a missing one can be reported by name.
    int id;
    // A null result from any required lookup breaks out to the error code after this block,
    // carrying the id of that view.
    missingId: {
      // Assigning id before each lookup is what lets the error path name the view that failed; for
      // example, a null at 2131362449 leaves id at 2131362449.
      id = 2131361906;
      ConstraintLayout headerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131361959;
      LinearLayout bodyLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = 2131362074;
      TextView carouselLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (carouselLabel == null) {
        break missingId;
      }

      id = 2131362088;
      Button changeLanguageButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (changeLanguageButton == null) {
        break missingId;
      }

      id = 2131362440;
      ImageView leftImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = 2131362441;
      ImageView rightImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = 2131362449;
      ConstraintLayout languageOverlayContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (languageOverlayContainer == null) {
        break missingId;
      }

      // Optional views: they may be absent and then stay null.
      LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131362506);

      // Neither optional lookup assigns id, so if the next required check fails, id has already
      // been reassigned and the optional lookups are never named in the error.
      LinearLayout tagsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131362507);

      // Required checks resume here; the optional views above never cause a break.
      id = 2131362518;
      Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = 2131362678;
      AppCompatButton optionButton1 = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (optionButton1 == null) {
        break missingId;
      }

      id = 2131362679;
      AppCompatButton optionButton2 = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (optionButton2 == null) {
        break missingId;
      }

      id = 2131362680;
      AppCompatButton optionButton3 = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (optionButton3 == null) {
        break missingId;
      }

      id = 2131362687;
      ImageView playIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = 2131362808;
      ImageView thumbImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = 2131362906;
      ImageView avatarImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131363001;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The last required check; passing it means all sixteen required children were found.
      id = 2131363051;
      VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // infoLayout and tagsLayout are passed through as found, possibly null.
      return new ReelBinding((ConstraintLayout) rootView, headerLayout, bodyLayout, carouselLabel,
          changeLanguageButton, leftImage, rightImage, languageOverlayContainer, infoLayout, tagsLayout, loginButton,
          optionButton1, optionButton2, optionButton3, playIcon, thumbImage, avatarImage, subtitleText,
          videoView);
    }
    // Builds the message from the resource name of the first missing required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

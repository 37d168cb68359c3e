/*
 * Plays a looping video in a dialog. The URL and title come from the arguments bundle, a video
 * fetcher resolves the URL to stream links, and the 720p stream is played, or the 480p one if 720p
 * is absent. onCreateView reads the arguments, hides the title and starts the fetch. The fetch
 * callback hands the stream to showVideo, which switches to the UI thread to set the path and a
 * prepared listener. Once the video is prepared it starts, the loading animation stops and hides,
 * and the title fades in. A missing URL, a failed fetch or no usable stream dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.binding.FragmentNotificationVideoVimeoBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.Unit;

import kotlin.properties.ReadWriteProperty;

import kotlin.reflect.KProperty;

import video.FetchCallback;
import video.VideoFetcher;
import video.VideoInfo;

import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class VideoPlayerDialog extends NotificationDialogBase {
   static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(VideoPlayerDialog.class, "binding", "getBinding()Lsi/alvovel/kobi/kobi/databinding/FragmentNotificationVideoVimeoBinding;", 0))};
   public static final VideoPlayerDialog.Companion Companion = new VideoPlayerDialog.Companion((DefaultConstructorMarker)null);
   /**
    * Read from the "videoUrlArg" argument in onCreateView; if it is null, fetchVideoStream
    * dismisses the dialog instead of fetching.
    */
   private String videoUrl;
   private final ReadWriteProperty bindingDelegate = this.viewLifecycle(this);

   /**
    * Forwards to showVideo; the fetch callback's success path calls it.
    */
   public static final void playStream(VideoPlayerDialog dialog, String video) {
      dialog.showVideo(video);
   }

   private final FragmentNotificationVideoVimeoBinding getBinding() {
      return (FragmentNotificationVideoVimeoBinding)this.bindingDelegate.getValue(this, delegatedProperties[0]);
   }

   private final void fetchVideoStream() {
      // Happens when the arguments or the URL key are absent.
      if (this.videoUrl == null) {
         Dialog dialog = this.getDialog();
         if (dialog != null) {
            dialog.dismiss();
         }

      } else {
         String url = this.videoUrl;
         // On success, view work goes through showVideo, which posts to the UI thread. Failure
         // calls dismiss().
         VideoFetcher.getInstance().fetch(url == null ? "" : url, null, (FetchCallback)(new FetchCallback() {
            @Override
            public void onFailure(Throwable throwable) {
               Intrinsics.checkNotNullParameter(throwable, "throwable");
               Log.e("mydebug", "Error during video stream fetch");
               VideoPlayerDialog.this.dismiss();
            }

            @Override
            public void onSuccess(VideoInfo video) {
               Intrinsics.checkNotNullParameter(video, "video");
               // The streams map is keyed by quality label. A video that offers only "480p" gets
               // null here and is found by the second lookup; one with neither key leaves stream
               // null.
               Object stream = video.getStreams().get("720p");
               if (stream == null) {
                  Log.d("mydebug", "Stream in 720p is unavailable. Trying with 480p");
                  stream = video.getStreams().get("480p");
               }
               String streamUrl = (String)stream;

               Unit played = null;
               if (streamUrl != null) {
                  VideoPlayerDialog.playStream(VideoPlayerDialog.this, streamUrl);
                  played = Unit.INSTANCE;
               }

               // played stays null only when no stream URL was found.
               if (played == null) {
                  Log.e("mydebug", "Video stream is null");
                  VideoPlayerDialog.this.dismiss();
               }
            }
         }));
      }
   }

   private final void showVideo(String videoStream) {
      Activity activity = this.getActivity();
      // When no activity is attached, the stream is dropped with no playback and no dismiss.
      if (activity != null) {
         activity.runOnUiThread(() -> {
            playVideo(this, videoStream);
         });
      }

   }

   private static final void playVideo(VideoPlayerDialog this$0, String videoStream) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      Intrinsics.checkNotNullParameter(videoStream, "$videoStream");
      // Playback does not start here; it begins in onVideoPrepared once the player reports that it
      // is ready.
      this$0.getBinding().videoView.setVideoPath(videoStream);
      this$0.getBinding().videoView.requestFocus();
      this$0.getBinding().videoView.setOnPreparedListener(mp -> {
         onVideoPrepared(this$0, mp);
      });
   }

   private static final void onVideoPrepared(VideoPlayerDialog this$0, MediaPlayer mp) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      // Looping makes the clip restart at its end instead of stopping.
      mp.setLooping(true);
      this$0.getBinding().videoView.start();
      this$0.getBinding().loadingAnimation.cancelAnimation();
      // INVISIBLE keeps the loader's layout space, unlike GONE.
      this$0.getBinding().loadingAnimation.setVisibility(View.INVISIBLE);
      this$0.fadeInVideo();
   }

   private final void setBinding(FragmentNotificationVideoVimeoBinding binding) {
      this.bindingDelegate.setValue(this, delegatedProperties[0], binding);
   }

   private final void fadeInVideo() {
      // The title is shown at alpha 0 first, then the animator fades it to 1
      // over 150 ms, starting on the next frame without an explicit start().
      this.getBinding().titleText.setVisibility(View.VISIBLE);
      this.getBinding().titleText.setAlpha(0.0F);
      this.getBinding().titleText.animate().alpha(1.0F).setDuration(150L);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      FragmentNotificationVideoVimeoBinding binding = FragmentNotificationVideoVimeoBinding.inflate(inflater, container, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
      this.setBinding(binding);
      ConstraintLayout root = this.getBinding().getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "binding.root");
      // Places the video surface above the window so it draws over the dialog's other views.
      this.getBinding().videoView.setZOrderOnTop(true);
      Bundle arguments = this.getArguments();
      // The keys here must match the ones Companion.newInstance writes.
      this.videoUrl = arguments != null ? arguments.getString("videoUrlArg") : null;

      TextView titleView = this.getBinding().titleText;
      Bundle titleArguments = this.getArguments();
      String title;
      // Missing arguments and a missing title key both give an empty title.
      if (titleArguments == null || (title = titleArguments.getString("videoTitleArg")) == null) {
         title = "";
      }

      titleView.setText((CharSequence)title);
      // Kept hidden until fadeInVideo shows it after the video is prepared.
      this.getBinding().titleText.setVisibility(View.INVISIBLE);
      // Runs last so the binding and videoUrl are set before any callback can use them.
      this.fetchVideoStream();
      return (View)root;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Both arguments must be non-null. They are stored under the keys onCreateView reads, and
       * the "video_storage_fragment" result key goes to the base class.
       */
      public final VideoPlayerDialog newInstance(String url, String title) {
         Intrinsics.checkNotNullParameter(url, "url");
         Intrinsics.checkNotNullParameter(title, "title");
         Bundle bundle = new Bundle();
         VideoPlayerDialog fragment = new VideoPlayerDialog();
         bundle.putString("videoUrlArg", url);
         bundle.putString("videoTitleArg", title);
         fragment.setArguments(bundle);
         fragment.setResultKey("video_storage_fragment");
         return fragment;
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}

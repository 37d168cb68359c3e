/*
 * Shows and hides a full-screen loading overlay with a Lottie animation on top of a
 * ConstraintLayout. The constructor inflates the overlay, pins it to all four edges of the layout
 * and leaves it transparent. show fades the overlay in, starts the animation and can schedule an
 * automatic hide after timeoutSeconds; hide and hideDelayed fade it out and reset it. The visible
 * flag blocks a second show or hide, and the shared handler lets hiding cancel a pending timeout.
 * The activity and layout are held through weak references.
 */
package app.ui;

import si.alvovel.kobi.kobi.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

public class CollectionDownloader {
    public View overlayView;
    /**
     * Seconds before a timed show hides itself; 15 gives a delay of 15000 ms.
     */
    int timeoutSeconds = 15;
    /**
     * Duration of both the fade-in and the fade-out.
     */
    long animationDurationMs = 125L;
    LottieAnimationView lottieView;
    WeakReference layoutRef;
    WeakReference activityRef;
    WeakReference contextRef;
    /**
     * Holds the pending timeout; it stays null until a show with the timer runs.
     */
    Handler hideHandler;
    float fadeFactor = 0.5F;
    /**
     * True from the start of show until hideDelayed starts or until hide's fade-out finishes.
     */
    boolean visible = false;

    public CollectionDownloader(final Activity activity, final ConstraintLayout layout, OverlayParent parent) {
        this.layoutRef = new WeakReference(layout);
        this.activityRef = new WeakReference(activity);
        this.contextRef = new WeakReference(activity);
        // The view is built at once, so the activity and layout must still be alive at
        // construction.
        this.buildView();
    }

    private void buildView() {
        Context context = (Context)this.activityRef.get();
        // Inflated without a parent so it can be added to the layout and constrained by hand.
        View view = View.inflate(context, R.layout.download_dialog, null);

        this.overlayView = view;
        View animationView = view.findViewById(R.id.download_dialog);

        this.lottieView = (LottieAnimationView) animationView;
        ConstraintLayout layout = (ConstraintLayout) this.layoutRef.get();
        // A generated id is needed because ConstraintSet links views by id.
        view.setId(View.generateViewId());
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(view.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(view.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP);
        constraintSet.connect(view.getId(), ConstraintSet.START, layout.getId(), ConstraintSet.START);
        constraintSet.connect(view.getId(), ConstraintSet.END, layout.getId(), ConstraintSet.END);

        // Elevation together with bringToFront keeps the overlay above its siblings.
        view.setElevation(50.0F);
        layout.addView(view);
        view.bringToFront();
        // applyTo runs after addView because the constraints refer to a child that must already be
        // in the layout.
        constraintSet.applyTo(layout);
        // Starts fully transparent; show fades it in.
        view.setAlpha(0.0F);
    }

    private void enableClick() {
        // Made clickable only after the fade-in ends.
        this.overlayView.setClickable(true);
    }

    private void hideAfterTimeout() {
        this.hide(true);
    }

    private void showOnUi(boolean visibleOnActivity, int delayMs) {
        this.show(visibleOnActivity, delayMs);
    }

    private void resetState() {
        this.visible = false;
        this.overlayView.setBackgroundResource(0);
        this.lottieView.cancelAnimation();
        this.overlayView.setClickable(false);
        if (this.hideHandler != null) {
            // Cancels a pending timeout so it cannot hide a later show.
            this.hideHandler.removeCallbacksAndMessages(null);
        }

    }

    private void hideResetState(boolean timedOut) {
        // Repeats resetState: it clears the flag, background, animation, clickability and any
        // pending timeout.
        this.visible = false;
        this.overlayView.setBackgroundResource(0);
        this.lottieView.cancelAnimation();
        this.overlayView.setClickable(false);
        Handler hideHandler = this.hideHandler;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    private void show(boolean visibleOnActivity, int delayMs) {
        // Repeated shows are ignored while visible, so only the first call's delay and timeout
        // apply.
        if (this.visible) {
            return;
        }
        this.visible = true;
        UiUtils.hideKeyboard((Activity) this.contextRef.get());
        this.lottieView.playAnimation();
        // The fade waits delayMs and then runs for animationDurationMs. For example, delayMs 300
        // gives a fully visible overlay about 425 ms later.
        this.overlayView.animate().setStartDelay((long) delayMs).setDuration(this.animationDurationMs).alpha(1.0F).withEndAction(() -> enableClick());
        Log.d("loading", "Loading START");
        // The timeout is scheduled only when visibleOnActivity is true; it calls hide(true) after
        // timeoutSeconds * 1000 ms.
        if (visibleOnActivity) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(() -> hideAfterTimeout(), (long) this.timeoutSeconds * 1000L);
            // Keeping the handler lets the hide paths cancel this callback.
            this.hideHandler = handler;
        }

    }

    public void showImmediately() {
        // Runs on the caller's thread with no delay and no timeout.
        this.show(false, 0);
    }

    public void showOnActivity(boolean visibleOnActivity, int delayMs) {
        // Posts to the activity's UI thread so the view animations run there.
        WeakReference activityRef = this.contextRef;
        if (activityRef != null) {
            ((Activity) activityRef.get()).runOnUiThread(() -> { showOnUi(visibleOnActivity, delayMs); });
        }

    }

    public void hideDelayed(long delayMs) {
        // Does nothing when the overlay is not showing.
        if (!this.visible) {
            return;
        }
        Log.d("loading", "Loading STOP");
        // visible is cleared now so a new show can replace the delayed fade-out before it ends.
        this.visible = false;
        if (this.hideHandler != null) {
            this.hideHandler.removeCallbacksAndMessages(null);
        }
        // The reset runs only after the fade-out. For example, a delay of 500 ms finishes hiding
        // about 625 ms later.
        this.overlayView.animate().setDuration(this.animationDurationMs).setStartDelay(delayMs).alpha(0.0F).withEndAction(() -> resetState());
    }

    public void hide(boolean timedOut) {
        if (!this.visible) {
            return;
        }
        // Unlike hideDelayed, visible stays true until the fade ends, so a show during this
        // fade-out is ignored.
        this.overlayView.animate().setDuration(this.animationDurationMs).alpha(0.0F).withEndAction(() -> hideResetState(timedOut));
    }

    /**
     * Marker interface with no members; the constructor accepts one but does not keep it.
     */
    public interface OverlayParent {}
}

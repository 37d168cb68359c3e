/*
 * Maps each Transition value to a pair of enter and exit animation resources, applies them to
 * Activity switches through overridePendingTransition, and chains view alpha animations.
 * getAnimIds and overrideTransition each carry the same mapping, so a new transition has to be
 * added to both switches. fadeInThenOut raises alpha, and when that finishes it posts a delayed
 * fade-out to the main looper.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import si.alvovel.kobi.kobi.R;

public abstract class TransitionUtils {
    public enum Transition {SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN, CROSS_FADE, NO_ANIM}

    /**
     * Returns {enter, exit}; this is the same mapping that overrideTransition uses.
     */
    public static int[] getAnimIds(Transition transition) {
        switch (transition) {
            case SLIDE_LEFT:
                return new int[]{R.anim.slide_left_enter, R.anim.slide_left_exit};

            case SLIDE_RIGHT:
                return new int[]{R.anim.slide_right_enter, R.anim.slide_right_exit};

            case SLIDE_UP:
                return new int[]{R.anim.slide_up_enter, R.anim.slide_up_exit};

            case SLIDE_DOWN:
                return new int[]{R.anim.slide_down_enter, R.anim.slide_down_exit};

            case CROSS_FADE:
                return new int[]{R.anim.crossfade_in, R.anim.crossfade_out};
        }

        // NO_ANIM has no case above and ends here; 0 for both ids means no animation when passed
        // to overridePendingTransition.
        return new int[] {0, 0};
    }

    private static void fadeOutView(View view, float alpha, long duration) {
        view.animate().alpha(-alpha).setDuration(duration).start();
    }

    private static void scheduleFadeOut(View view, float alpha, long duration, long delay) {
        // Posting to a main-looper Handler delays the fade-out by delay milliseconds and runs it
        // on the UI thread whatever thread the caller was on.
        new Handler(Looper.getMainLooper()).postDelayed(() -> fadeOutView(view, alpha, duration), delay);
    }

    /**
     * Fades the view in by the given alpha, then fades it out again after the delay.
     *
     * @param view the view to animate
     * @param alpha alpha change of the fade
     * @param duration duration of each fade
     * @param delay pause before fading out
     */
    public static void fadeInThenOut(View view, float alpha, long duration, long delay) {
        // alphaBy adds to the current alpha rather than setting it, so the start value matters.
        // For example, starting at 0.2 with alpha 0.5, the view ends at 0.7.
        view.animate()
                .alphaBy(alpha)
                .setDuration(duration)
                .withEndAction(() -> scheduleFadeOut(view, alpha, duration, delay))
                .start();
    }

    /**
     * overridePendingTransition affects only the switch just started or finished, so call this
     * right after startActivity or finish.
     */
    public static void overrideTransition(Activity activity, Transition transition) {
        switch (transition) {
            case SLIDE_LEFT:
                activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
                break;

            case SLIDE_RIGHT:
                activity.overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
                break;

            case SLIDE_UP:
                activity.overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
                break;

            case SLIDE_DOWN:
                activity.overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
                break;

            case CROSS_FADE:
                activity.overridePendingTransition(R.anim.crossfade_in, R.anim.crossfade_out);
                break;

            case NO_ANIM:
                activity.overridePendingTransition(0,0);
        }
    }

}

/*
 * A text view that counts from one integer to another by driving its text from a value animator.
 * The constructor builds the animator once, and animateCount starts it. The update listener writes
 * each animated value as text. A flag set by the start and end callbacks blocks new counts while
 * one runs.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;

public class CountAnimationTextView extends AppCompatTextView {
    private ValueAnimator animator;
    private boolean animating = false;
    public interface Callback {}

    private DecimalFormat decimalFormat;

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The default duration is 1000 ms, so animateCount(0, 100) steps the shown number from 0 to
     * 100 over one second unless setAnimationDuration changes it.
     */
    private void setupAnimator() {
        animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // With no format set, the animated Integer is shown through String.valueOf, for
                // example "42".
                String toSet = decimalFormat != null ?
                        decimalFormat.format(valueAnimator.getAnimatedValue())
                        : String.valueOf(valueAnimator.getAnimatedValue());

                CountAnimationTextView.super.setText(toSet);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animator.cancel also ends in onAnimationEnd, so the flag clears after a cancel
                // too.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }
        });
        animator.setDuration(1000);
    }

    public void animateCount(int from, int to) {
        // A call made while a count runs is dropped, not queued.
        if (animating) return;

        animator.setIntValues(from, to);
        animator.start();
    }

    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimator();
    }

    /**
     * Returns this so the duration and interpolator setters can be chained.
     */
    public CountAnimationTextView setAnimationDuration(long duration) {
        this.animator.setDuration(duration);
        return this;
    }

    public CountAnimationTextView setAnimationInterpolator(TimeInterpolator interpolator) {
        this.animator.setInterpolator(interpolator);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops text updates once the view leaves the window.
        if (this.animator != null)
            this.animator.cancel();
    }
}

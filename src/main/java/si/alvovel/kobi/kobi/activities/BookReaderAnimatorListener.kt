/*
 * When the animation it listens to ends, it restores the activity's radial menu bubble container
 * to full opacity and scale over 100 ms, and only then clears the activity's loading flag.
 */
package si.alvovel.kobi.kobi.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class BookReaderAnimatorListener(private val activity: BookReaderActivity) : AnimatorListenerAdapter() {

    private fun BookReaderActivity.resetLoading() {
        isLoading = false
    }

    override fun onAnimationEnd(animation: Animator) {
        // The ViewPropertyAnimator starts on its own, so isLoading stays true until this fade
        // finishes.
        activity.binding.radialMenuBubbleContainer.animate()
            .alpha(1.0f)
            .setDuration(100)
            .scaleX(1f)
            .scaleY(1f)
            .withEndAction { activity.resetLoading() }
    }
}

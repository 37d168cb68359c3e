/*
 * Fades a view's alpha with its property animator, setting visibility before a fade-in and after a
 * fade-out.
 */
package app.utils

import android.view.View

/** Alpha fades that also set the view's visibility. */
object AnimationUtil {

    /** Makes the view visible and fades it in from transparent. */
    @JvmStatic
    fun fadeIn(view: View, duration: Long) {
        // Cancelling drops a pending fade-out, whose end action runs only when its animation ends
        // normally, so that fade-out can't hide the view afterwards.
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration)
    }

    /** Fades the view out, then sets endVisibility (View.INVISIBLE or View.GONE). */
    @JvmStatic
    fun fadeOut(view: View, duration: Long, endVisibility: Int) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = endVisibility }
    }
}

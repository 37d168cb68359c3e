/*
 * Animates view colors between two ARGB values. Each helper drives a ValueAnimator with an
 * ArgbEvaluator and writes every interpolated color back to the view. All four helpers do nothing
 * when the start and end colors match. The background helpers take an explicit start color, while
 * the text helpers read the view's current text color. No animator is kept or cancelled, so a new
 * call on a view does not stop one that is still running.
 */
package app.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.TextView

abstract class ColorAnimations {
    companion object {

        fun animateBackgroundColor(view: View, fromColor: Int, toColor: Int, duration: Long) {

            if (fromColor == toColor) return  // avoid redundant animation

            // ArgbEvaluator blends each color channel separately. The animated value arrives as an
            // Any, which is why the listener casts it to Int.
            val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
            colorAnimation.setDuration(duration)
            colorAnimation.addUpdateListener(AnimatorUpdateListener { animator: ValueAnimator ->

                view.setBackgroundColor(animator.getAnimatedValue() as Int)
            })
            colorAnimation.start()
        }

        fun animateBackgroundTint(view: View, fromColor: Int, toColor: Int, duration: Long) {
            if (fromColor == toColor) return  // avoid redundant animation

            val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
            colorAnimation.setDuration(duration)
            // Replaces the background's tint list on each frame instead of calling
            // setBackgroundColor, so the background drawable itself stays in place and only its
            // tint changes.
            colorAnimation.addUpdateListener(AnimatorUpdateListener { animator: ValueAnimator ->
                view.setBackgroundTintList(
                    ColorStateList.valueOf(
                        animator.getAnimatedValue() as Int
                    )
                )
            })
            colorAnimation.start()
        }

        fun animateButtonTextColor(view: Button, toColor: Int, duration: Long) {
            // The start color is whatever the text shows right now. If an earlier animation is
            // still running, the new one starts from its partly blended color.
            val fromColor = view.getCurrentTextColor()
            if (fromColor == toColor) return  // avoid redundant animation

            val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
            colorAnimation.setDuration(duration)
            colorAnimation.addUpdateListener(AnimatorUpdateListener { animator: ValueAnimator ->
                view.setTextColor(
                    animator.getAnimatedValue() as Int
                )
            })
            colorAnimation.start()
        }


        fun animateTextColor(view: TextView, toColor: Int, duration: Long) {
            val fromColor = view.getCurrentTextColor()
            if (fromColor == toColor) return  // avoid redundant animation

            val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
            colorAnimation.setDuration(duration)
            colorAnimation.addUpdateListener(AnimatorUpdateListener { animator: ValueAnimator ->
                view.setTextColor(
                    animator.getAnimatedValue() as Int
                )
            })
            colorAnimation.start()
        }

    }
}

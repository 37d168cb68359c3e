/*
 * Shows a banner that slides down from the top of a ConstraintLayout parent, tints the status bar
 * to match, and later slides back up and removes itself. The constructor inflates the banner,
 * sizes it, attaches it just above the parent's top edge and applies the ERROR styling. Callers
 * may then call setType, setDuration or setBackgroundColor before show. For SHORT and LONG, show
 * starts the slide-in and schedules dismissal once it ends. animateOut runs from dismiss, the
 * action view or that timer; it slides the banner out, restores the status bar colour and detaches
 * the view.
 */
package app.books

import si.alvovel.kobi.kobi.R

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

/**
 * The bottom edge of constraintToBottomOf sets the banner height, and tag is passed back unchanged
 * to every listener callback.
 */
class TopToast(
    activity: Activity,
    private var listener: ActionListener?,
    layout: ConstraintLayout?,
    private var message: String,
    constraintToBottomOf: View,
    private var tag: String
) {
    /**
     * Each value picks the colours and the visible icons in setType.
     */
    enum class Type2 {
        SUCCESS, ERROR, WARNING, BOOKMARK, BOOKMARK_PLACED, WARNING_AUTO_DISMISS, MESSAGE
    }
    /**
     * After the slide-in, SHORT waits 2000 ms and LONG waits 3000 ms before dismissing. INFINITE
     * schedules nothing and stays until dismissed.
     */
    enum class Duration { SHORT , LONG, INFINITE }

    companion object {
        /**
         * Called by the auto-dismiss timer. If the toast is already hidden, animateOut returns at
         * once.
         */
        fun dismissFromCallback(toast: TopToast) {
            toast.animateOut()
        }

        /**
         * Reports the tag but leaves the toast on screen.
         */
        private fun onPrimaryClick(instance: TopToast, v: View) {
            instance.listener?.onPrimaryAction(instance.tag)
        }

        /**
         * Starts hiding before notifying, so the listener runs while the slide-out is already
         * under way.
         */
        private fun onSecondaryClick(instance: TopToast, v: View) {
            instance.animateOut()
            instance.listener?.onSecondaryAction(instance.tag)
        }
    }

    interface ActionListener {
        fun onPrimaryAction(tag: String)
        fun onSecondaryAction(tag: String)
    }

    /**
     * Set as soon as a slide-out starts, so later dismiss calls, timers or clicks do nothing.
     */
    private var hidden = false
    private var backgroundColor: Int = 0
    private val activityRef = WeakReference(activity)
    private val parentRef = WeakReference(layout)
    private var type: Type2 = Type2.ERROR
    private var duration: Duration = Duration.SHORT
    /**
     * Captured before any tinting, so restoreStatusBarColor returns the bar to its colour before
     * the toast.
     */
    private var originalStatusBarColor = activity.window.statusBarColor
    private var toastView: ConstraintLayout? = null
    private var contentView: ConstraintLayout? = null
    private var toastHeight: Int = 0
    private var iconView: ImageView? = null
    private var actionView: View? = null
    private var warningIconView: ImageView? = null
    private var closeIconView: ImageView? = null

    init {
        // Only build the toast if the parent does not already hold one
        if (parentRef.get()?.findViewWithTag<View>("KobiTopToast") == null) {
            toastView = View.inflate(activityRef.get(), R.layout.top_toast, null) as ConstraintLayout
            // Must match the tag searched for above; otherwise a second toast could stack on the
            // first.
            toastView?.tag = "KobiTopToast"
            toastView?.id=View.generateViewId()
            toastView?.elevation = 150f

            contentView = toastView?.findViewById<ConstraintLayout>(R.id.top_toast_content_layout)

            // The root fills the parent, while only the content strip below takes the computed
            // height.
            toastView?.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

            val newContentViewLayout = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

            // If the reference view's bottom is 120 px and the minimum dimension is 168.0, the
            // height becomes 168. If the bottom is 240, the height is 240. A view not yet laid out
            // reports 0, so the minimum applies.
            toastHeight = constraintToBottomOf.bottom
            val minimumHeight = activity.resources.getDimension(R.dimen.top_toast_height)

            if (toastHeight < minimumHeight) toastHeight = minimumHeight.toInt()

            newContentViewLayout.height = toastHeight

            contentView?.layoutParams = newContentViewLayout

            setMessageText(message)

            parentRef.get()?.addView(toastView)

            // Shifting the strip up by its own height hides it above the parent. animateIn moves
            // it to 0, and animateOut returns it to this same offset.
            contentView?.translationY = -toastHeight.toFloat()

            iconView = toastView?.findViewById(R.id.toast_icon_view)
            iconView?.setOnClickListener { onPrimaryClick(this, it) }
            actionView = toastView?.findViewById(R.id.btn_toast_action)
            actionView?.setOnClickListener { onSecondaryClick(this, it) }
            warningIconView = toastView?.findViewById(R.id.warning_icon_view)
            closeIconView = toastView?.findViewById(R.id.toast_close_view)

            // Raises the banner above the parent's other children, then raises the strip within
            // the banner.
            toastView?.bringToFront()
            contentView?.bringToFront()
            // Applies the ERROR default here, so a later setType call replaces these colours and
            // icons.
            setType(type)
        }
    }

    /**
     * The delay starts only when the slide-in ends. For SHORT, the banner is dismissed about 300 +
     * 2000 ms after show.
     */
    private fun scheduleAutoDismiss(animator: ObjectAnimator, delay: Long) {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator
            ) {
            }

            override fun onAnimationEnd(animation: Animator) {
                Log.d("mydebug", "Height: ${toastView?.height}")
                // Posting on the banner view runs the dismissal on the UI thread.
                toastView?.postDelayed({ dismissFromCallback(this@TopToast) }, delay)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * Returns if a slide-out has already started.
     */
    private fun animateOut() {
        if(hidden)
            return

        val animator = ObjectAnimator.ofFloat(contentView, "translationY", -toastHeight.toFloat())
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 300
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Detaching the banner lets the tag check in a later constructor pass, so a new
                // toast can be built. The status bar is reset only after the strip is fully out of
                // view.
                toastView?.removeAllViews()
                restoreStatusBarColor()
                parentRef.get()?.removeView(toastView)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
        // Set right after start, so repeat calls during the 300 ms slide are ignored.
        hidden = true
    }

    private fun setMessageText(s: String) {
        toastView?.findViewById<TextView>(R.id.top_toast_text)?.text = s
    }

    /**
     * The flag lets the window draw its own status bar background, which statusBarColor needs to
     * show. It uses the current backgroundColor, so it must run after that value is set.
     */
    private fun applyStatusBarFlag() {
        val window = activityRef.get()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = backgroundColor
    }

    /**
     * Slides the strip from its hidden offset down to 0.
     */
    private fun animateIn() {
        val animator = ObjectAnimator.ofFloat(contentView, "translationY", 0f)
        animator.interpolator = AccelerateDecelerateInterpolator()

        when (duration) {
            Duration.SHORT -> {
                animator.duration = 300
                scheduleAutoDismiss(animator, 2000)
            }
            Duration.LONG -> {
                animator.duration = 300
                scheduleAutoDismiss(animator, 3000)
            }
            // No duration and no timer are set, so the toast stays until dismiss or the action
            // view is used.
            Duration.INFINITE -> {
            }
        }

        // The status bar is tinted as the slide begins, not when it finishes.
        applyStatusBarFlag()
        animator.start()
    }

    fun dismiss() {
        animateOut()
    }

    fun getToastView(): ConstraintLayout? {
        return toastView
    }

    fun getParentRef(): WeakReference<ConstraintLayout?> {
        return parentRef
    }

    fun restoreStatusBarColor() {
        val window = activityRef.get()?.window
        window?.statusBarColor = originalStatusBarColor
    }

    /**
     * Tints the status bar right away, even before show.
     */
    fun setBackgroundColor(color: Int) {
        backgroundColor = color
        contentView?.setBackgroundColor(color)
        applyStatusBarFlag()
    }

    /**
     * Only read by animateIn, so it must be called before show to take effect.
     */
    fun setDuration(newDuration: Duration) {
        duration = newDuration
    }

    /**
     * Does nothing once the activity is gone. Only views and colours change; the stored type field
     * stays as it was.
     */
    fun setType(type: Type2) {
        val context = activityRef.get()
        context?.let {
            when (type) {
                Type2.SUCCESS -> {
                    backgroundColor = ContextCompat.getColor(context, R.color.top_toast_success)
                    actionView?.visibility = View.VISIBLE
                    contentView?.setBackgroundColor(context.getColor(R.color.top_toast_success))
                    closeIconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_2))
                    iconView?.visibility = View.INVISIBLE
                }
                Type2.ERROR -> {
                    backgroundColor = ContextCompat.getColor(context, R.color.top_toast_error)
                    actionView?.visibility = View.VISIBLE
                    contentView?.setBackgroundColor(context.getColor(R.color.top_toast_error))
                    closeIconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close))
                    iconView?.visibility = View.INVISIBLE
                }
                Type2.WARNING -> {
                    backgroundColor = ContextCompat.getColor(context, R.color.top_toast_warning)
                    actionView?.visibility = View.VISIBLE
                    contentView?.setBackgroundColor(context.getColor(R.color.top_toast_warning))
                    closeIconView?.visibility = View.GONE
                    warningIconView?.visibility = View.VISIBLE
                    warningIconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_exclamation_mark))
                    iconView?.visibility = View.VISIBLE
                    iconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_3))
                }
                Type2.WARNING_AUTO_DISMISS -> {
                    backgroundColor = ContextCompat.getColor(context, R.color.top_toast_warning)
                    actionView?.visibility = View.VISIBLE
                    contentView?.setBackgroundColor(context.getColor(R.color.top_toast_warning))
                    closeIconView?.visibility = View.VISIBLE
                    closeIconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_exclamation_mark))
                    warningIconView?.visibility = View.GONE
                    iconView?.visibility = View.GONE
                }
                // Leaves the current background and backgroundColor as they were, so the earlier
                // colour stays.
                Type2.BOOKMARK -> {
                    actionView?.visibility = View.GONE
                    iconView?.visibility = View.VISIBLE
                    iconView?.alpha = 0f
                    // The icon fades in over 150 ms after a 500 ms delay.
                    iconView?.animate()?.alpha(1f)?.setDuration(150)?.setStartDelay(500)
                    closeIconView?.visibility = View.GONE
                }
                Type2.BOOKMARK_PLACED -> {
                    // Goes through setBackgroundColor, so unlike the other branches it tints the
                    // status bar now rather than at show.
                    activityRef.get()?.let { setBackgroundColor(it.getColor(R.color.top_toast_success)) }
                    iconView?.visibility = View.INVISIBLE
                    warningIconView?.visibility = View.VISIBLE
                    closeIconView?.visibility = View.GONE
                }
                Type2.MESSAGE -> {
                    backgroundColor = ContextCompat.getColor(context, R.color.top_toast_message)
                    actionView?.visibility = View.VISIBLE
                    contentView?.setBackgroundColor(context.getColor(R.color.top_toast_message))
                    closeIconView?.visibility = View.GONE
                    warningIconView?.visibility = View.GONE
                    iconView?.visibility = View.GONE
                    // Forces LONG, so a setDuration made before setType(MESSAGE) is overwritten.
                    // Set the duration afterwards to change it.
                    setDuration(Duration.LONG)
                    val toastText = toastView?.findViewById<TextView>(R.id.top_toast_text)
                    toastText?.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text_color))
                }
            }
        }
    }

    /**
     * Applies the status bar tint and starts the slide-in. Styling set after this call still
     * changes the visible strip.
     */
    fun show() {
        animateIn()
    }
}

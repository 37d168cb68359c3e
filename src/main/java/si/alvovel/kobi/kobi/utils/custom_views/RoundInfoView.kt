/*
 * A compound view that inflates a layout holding a title, a subtitle and a tinted icon, fills them
 * from XML attributes, and can later change or animate their colors. Construction runs
 * readAttributes, which finds the three child views, reads the styled attributes into the public
 * fields, then calls applyViews to push those fields onto the children. Each animate method reads
 * the child's current color, returns early if it already equals the target, and otherwise runs an
 * ArgbEvaluator animation that writes every frame back to that child. The public fields are plain
 * stores: assigning one later changes nothing on screen until an animate method reads it.
 */
package si.alvovel.kobi.kobi.utils.custom_views

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import si.alvovel.kobi.kobi.R
import app.ui.UiUtils.pxToDp

class RoundInfoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var iconView: ImageView? = null
    var title: String? = ""
    var subtitle: String? = ""
    /**
     * Null falls back to black in applyViews and the animate methods; after attribute reading it
     * holds a resolved color int, not a resource id.
     */
    var titleColor: Int? = null
    var subtitleColor: Int? = null
    /**
     * Drives the icon's tint list, not the view's own background; null falls back to white.
     */
    var backgroundColor: Int? = null
    /**
     * Taken as sp by applyViews, where a value of 0 or less leaves the layout's own size in place;
     * replaced by the converted attribute value whenever attributes are present.
     */
    var titleTextSize: Float = 36f
    var subtitleTextSize: Float = 36f

    init {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // Inflating with this as root attaches the layout as children, so the lookups below search
        // the inflated content.
        val layout = inflate(context, R.layout.layout_rounded_info, this)
        titleView = layout.findViewById(R.id.titleView)
        subtitleView = layout.findViewById(R.id.subtitleView)
        iconView = layout.findViewById(R.id.iconView)

        // With no attribute set the fields keep their defaults and only applyViews runs.
        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.RoundInfoView,
                0, 0
            )

            // Indices into R.styleable.RoundInfoView
            title = array.getString(4)
            subtitle = array.getString(1)
            // A missing attribute falls back to the black color resource, and the id is resolved
            // to a color int at once with no theme.
            titleColor = ResourcesCompat.getColor(
                context.resources, array.getResourceId(
                    5,
                    R.color.black
                ), null
            )
            subtitleColor = ResourcesCompat.getColor(
                context.resources, array.getResourceId(
                    2,
                    R.color.black
                ), null
            )
            backgroundColor = ResourcesCompat.getColor(
                context.resources, array.getResourceId(
                    0,
                    R.color.colorAccent
                ), null
            )
            // The dimension defaults to 0 pixels when absent before conversion; applyViews skips
            // sizes that are not positive.
            titleTextSize =
                pxToDp(
                    array.getDimensionPixelSize(
                        6,
                        0
                    ).toFloat(),
                    context
                )
            subtitleTextSize =
                pxToDp(
                    array.getDimensionPixelSize(
                        3,
                        0
                    ).toFloat(),
                    context
                )

            // The TypedArray must be recycled after the last read.
            array.recycle()
        }
        // Runs whether or not attributes were read, so defaults such as the 36 sp sizes also reach
        // the children.
        applyViews() // Apply color, title... to view
    }

    /**
     * Changes the icon tint, the same thing backgroundColor drives.
     */
    private fun updateIconTint(view: RoundInfoView, animation: ValueAnimator) {
        // animatedValue is an Int because ArgbEvaluator interpolates packed ARGB ints; each frame
        // replaces the whole tint list with a single-color list.
        view.iconView?.imageTintList = ColorStateList.valueOf((animation.animatedValue) as Int)
    }

    private fun updateSubtitleColor(view: RoundInfoView, animation: ValueAnimator) {
        view.subtitleView?.setTextColor(animation.animatedValue as Int)
    }

    private fun updateTitleColor(view: RoundInfoView, animation: ValueAnimator) {
        view.titleView?.setTextColor(animation.animatedValue as Int)
    }

    private fun applyViews() {
        titleView?.text = title
        subtitleView?.text = subtitle
        titleView?.setTextColor(titleColor ?: Color.BLACK)
        subtitleView?.setTextColor(subtitleColor ?: Color.BLACK)
        iconView?.imageTintList = ColorStateList.valueOf(backgroundColor ?: Color.WHITE)
        if (titleTextSize > 0)
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize)
        if (subtitleTextSize > 0)
            subtitleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize)


    }

    /**
     * Animates from the icon's current tint toward the stored backgroundColor, so it is the way to
     * show a changed field on screen.
     */
    fun animateBackgroundColor(duration: Long) {
        animateIconTint(backgroundColor ?: Color.WHITE, duration)
    }

    fun animateSubtitleColor(duration: Long) {
        animateSubtitleColorTo(subtitleColor ?: Color.BLACK, duration)
    }

    fun animateTitleColor(duration: Long) {
        animateTitleColorTo(titleColor ?: Color.BLACK, duration)
    }

    fun animateIconTint(toColor: Int, duration: Long) {
        // The return inside this inline let leaves animateIconTint itself, so no animator is built
        // when the tint already matches, for example a current tint of 0xFF000000 and a target of
        // 0xFF000000.
        iconView?.let { icon ->
            val oldIconColor = ImageViewCompat.getImageTintList(icon)?.defaultColor
            if (oldIconColor == toColor)
                return
            ValueAnimator.ofObject(ArgbEvaluator(), oldIconColor, toColor).apply {
                this.duration = duration
                addUpdateListener { valueAnimator ->
                    updateIconTint(this@RoundInfoView, valueAnimator)
                }
                start()
            }
        }
    }

    fun animateSubtitleColorTo(toColor: Int, duration: Long) {
        subtitleView?.let { view ->
            val oldSubtitleColor = view.textColors?.defaultColor
            if (oldSubtitleColor == toColor)
                return
            ValueAnimator.ofObject(ArgbEvaluator(), oldSubtitleColor, toColor).apply {
                this.duration = duration
                addUpdateListener { valueAnimator ->
                    updateSubtitleColor(this@RoundInfoView, valueAnimator)
                }
                start()
            }
        }
    }

    fun animateTitleColorTo(toColor: Int, duration: Long) {
        titleView?.let { view ->
            val oldTitleColor = view.textColors?.defaultColor
            if (oldTitleColor == toColor)
                return
            ValueAnimator.ofObject(ArgbEvaluator(), oldTitleColor, toColor).apply {
                this.duration = duration
                addUpdateListener { valueAnimator ->
                    updateTitleColor(this@RoundInfoView, valueAnimator)
                }
                start()
            }
        }
    }


    /**
     * Keeps the field in step with the view, which assigning title alone does not do.
     */
    fun updateTitle(newTitle: String) {
        //Update the title text value
        title = newTitle
        titleView?.text = newTitle
    }

    /**
     * Changes only the icon tint, not the backgroundColor field, so a later animateBackgroundColor
     * animates back toward the stored value.
     */
    fun setNewBackgroundColor(newColor: Int) {
        //set new icon background color immediately
        iconView?.imageTintList = ColorStateList.valueOf(newColor)
    }

    /**
     * Leaves titleColor untouched, so animateTitleColor afterwards animates back to the stored
     * color.
     */
    fun setNewTitleColor(newColor: Int) {
        //Set new title text color immediately
        titleView?.setTextColor(newColor)
    }
}

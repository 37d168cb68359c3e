/*
 * Shows a language-choice overlay on a given ConstraintLayout and reports the chosen tag to a
 * listener. The overlay is inflated once in init, added to the parent hidden, and reused by every
 * show call. show highlights the button matching the current tag, then fades the buttons in one
 * after another. A tap on a button or on the overlay runs the reverse chain, which ends in
 * finishSelection; that method hides the overlay and passes the tag on.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import si.alvovel.kobi.kobi.R

class LanguageMenu(
    parent: ConstraintLayout,
    private val listener: OnLanguageSelectedListener?,
    context: Context
) {

    private val parentLayout: ConstraintLayout = parent
    private var menuView: ConstraintLayout? = null
    /**
     * Holds "sl", "es", "nl" or "en", and decides which button show highlights. Any other value,
     * including the empty string, highlights none.
     */
    private var currentLanguage: String = ""
    private var slovenianButton: TextView? = null
    private var spanishButton: TextView? = null
    private var dutchButton: TextView? = null
    private var englishButton: TextView? = null

    companion object {
        private const val FADE_IN_DURATION: Long = 250
        private const val FADE_OUT_DURATION: Long = 100
    }

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(languageTag: String?)
    }

    init {

        // Read only once, here. Later locale changes reach this menu only through a click or
        // setLanguageTag.
        currentLanguage = LocaleHelper.getLanguage(context)

        // Inflate the language menu layout into the parent layout
        menuView = LayoutInflater.from(context).inflate(
            R.layout.language_menu, parent, false
        ) as ConstraintLayout
        parent.addView(menuView)
        menuView?.setVisibility(View.GONE)
        menuView?.setAlpha(0f)

        slovenianButton = menuView?.findViewById(R.id.button_slovenian)
        spanishButton = menuView?.findViewById(R.id.button_spanish)
        dutchButton = menuView?.findViewById(R.id.button_dutch)
        englishButton = menuView?.findViewById(R.id.button_english)

        // Set up click listeners
        slovenianButton?.setOnClickListener(View.OnClickListener { v: View? -> onSlovenianClick(v)  })

        spanishButton?.setOnClickListener(View.OnClickListener { v: View? -> onSpanishClick(v) })

        dutchButton?.setOnClickListener(View.OnClickListener { v: View? -> onDutchClick(v) })

        englishButton?.setOnClickListener(View.OnClickListener { v: View? -> onEnglishClick(v)  })

        // Set up dismiss listener
        menuView?.setOnClickListener(View.OnClickListener { v: View? -> onDismissClick(v)  })

    }

    private fun tintButton(view: TextView?, isSelected: Boolean, context: Context) {

        if (view == null) return

        // setTint replaces any earlier tint. resetTints runs before the selected button is tinted,
        // so only one button ends up in the primary color.
        val drawable = DrawableCompat.wrap(view.background)

        val backgroundColor = if (isSelected) {
            context.getColor(R.color.materialColorPrimary) // selected color
        } else {
            context.getColor(R.color.gunmetal) // unselected color
        }

        DrawableCompat.setTint(drawable, backgroundColor)
        view.setBackground(drawable)

    }

    /**
     * Each withEndAction starts the next button only after the current one finishes. The four 250
     * ms fades therefore run in sequence, about one second in total.
     */
    private fun animateInDutch() {
        dutchButton!!.animate()
            .setDuration(FADE_IN_DURATION)
            .alpha(1f)
            .scaleX(1f).scaleY(1f)
            .withEndAction { animateInSpanish() }
    }

    private fun animateInSpanish() {
        spanishButton!!.animate()
            .setDuration(FADE_IN_DURATION)
            .alpha(1f)
            .scaleX(1f).scaleY(1f)
            .withEndAction { animateInSlovenian() }
    }

    private fun animateInSlovenian() {
        slovenianButton!!.animate()
            .setDuration(FADE_IN_DURATION)
            .alpha(1f)
            .scaleX(1f).scaleY(1f)
    }


    /**
     * Stores the choice before the fade-out, so the next show highlights this button even if the
     * listener never calls setLanguageTag.
     */
    private fun onSlovenianClick(view: View?) {
        currentLanguage = "sl"
        fadeOutAndSelect(currentLanguage)
    }

    private fun onSpanishClick(view: View?) {
        currentLanguage = "es"
        fadeOutAndSelect(currentLanguage)
    }

    private fun onDutchClick(view: View?) {
        currentLanguage = "nl"
        fadeOutAndSelect(currentLanguage)
    }

    private fun onEnglishClick(view: View?) {
        currentLanguage = "en"
        fadeOutAndSelect(currentLanguage)
    }

    /**
     * The listener receives an empty tag, which tells a dismissal apart from a selection.
     * currentLanguage is left as it was.
     */
    private fun onDismissClick(view: View?) {
        // Dismiss menu when tapping outside
        fadeOutAndSelect("")
    }

    private fun resetTints(context: Context) {
        tintButton(englishButton, false, context)
        tintButton(dutchButton, false, context)
        tintButton(slovenianButton, false, context)
        tintButton(spanishButton, false, context)
    }

    /**
     * The chain has five 100 ms steps, so the listener is called about 500 ms after the tap. If
     * slovenianButton is null, the safe calls skip the whole chain and the listener is never
     * reached.
     */
    private fun fadeOutAndSelect(languageTag: String) {
        // Fade out one after another: Slovenian, Spanish, Dutch, English, then root
        slovenianButton?.animate()
            ?.setDuration(FADE_OUT_DURATION)
            ?.alpha(0f)
            ?.scaleX(0f)
            ?.scaleY(0f)
            ?.withEndAction { fadeOutSecond(languageTag) }
    }

    private fun fadeOutSecond(languageTag: String) {
        spanishButton?.animate()
            ?.setDuration(FADE_OUT_DURATION)
            ?.alpha(0f)
            ?.scaleX(0f)
            ?.scaleY(0f)
            ?.withEndAction { fadeOutThird(languageTag) }
    }

    private fun fadeOutThird(languageTag: String) {
        dutchButton?.animate()
            ?.setDuration(FADE_OUT_DURATION)
            ?.alpha(0f)
            ?.scaleX(0f)
            ?.scaleY(0f)
            ?.withEndAction { fadeOutFourth(languageTag) }
    }

    private fun fadeOutFourth(languageTag: String) {
        englishButton?.animate()
            ?.setDuration(FADE_OUT_DURATION)
            ?.alpha(0f)
            ?.scaleX(0f)
            ?.scaleY(0f)
            ?.withEndAction { fadeOutRoot(languageTag) }
    }


    private fun fadeOutRoot(languageTag: String) {
        menuView?.animate()
            ?.setDuration(FADE_OUT_DURATION)
            ?.alpha(0f)
            ?.withEndAction { finishSelection(languageTag) }
    }

    /**
     * The overlay becomes GONE only at the very end. Until then, further taps can start another
     * fade-out chain.
     */
    private fun finishSelection(languageTag: String) {
        menuView?.setVisibility(View.GONE)

        listener?.onLanguageSelected(languageTag)
    }

    /**
     * The buttons are set back to alpha 0 and scale 0 each time. A fade-out that was cut short
     * could otherwise leave them part-way visible.
     */
    fun show(context: Context) {
        // Reset everything before animating

        menuView?.setAlpha(0f)
        menuView?.setVisibility(View.VISIBLE)

        spanishButton?.setAlpha(0f)
        spanishButton?.setScaleX(0f)
        spanishButton?.setScaleY(0f)

        slovenianButton?.setAlpha(0f)
        slovenianButton?.setScaleX(0f)
        slovenianButton?.setScaleY(0f)

        englishButton?.setAlpha(0f)
        englishButton?.setScaleX(0f)
        englishButton?.setScaleY(0f)

        dutchButton?.setAlpha(0f)
        dutchButton?.setScaleX(0f)
        dutchButton?.setScaleY(0f)

        resetTints(context)

        when (currentLanguage) {
            "sl" -> tintButton(slovenianButton, true, context)
            "es" -> tintButton(spanishButton, true, context)
            "nl" -> tintButton(dutchButton, true, context)
            "en" -> tintButton(englishButton, true, context)
            else -> {}
        }

        // Animate in: root, then English → Dutch → Spanish → Slovenian
        menuView?.animate()?.alpha(1f)
        // The root fade just above has no setDuration, so it uses the default duration. It runs
        // alongside the English button, not before it.
        englishButton?.animate()
            ?.setDuration(FADE_IN_DURATION)
            ?.alpha(1f)
            ?.scaleX(1f)
            ?.scaleY(1f)
            ?.withEndAction { animateInDutch() }
    }

    /**
     * Only stores the tag. The highlight on screen changes on the next show call.
     */
    fun setLanguageTag(langTag: String) {
        currentLanguage = langTag
    }
}

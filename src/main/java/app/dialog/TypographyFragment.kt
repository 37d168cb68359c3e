/*
 * Shows a reader typography panel with a snapping horizontal font carousel, sliders for font size,
 * line spacing, background hue and background saturation, three word-spacing tabs, an uppercase
 * switch and six background colour swatches. onCreateView inflates the binding, runs setupViews to
 * load the controls from SessionState.instance.globalSettings, and only then runs setupListeners,
 * so loading the stored values does not reach the handlers. Slider and switch handlers forward
 * nothing until the `interactive` flag turns on at the first carousel position callback. Changes
 * go out through typographyListener, as preview calls while dragging and commit calls on release,
 * and each commit logs a "formatting_used" analytics event. onResume schedules a delayed scroll to
 * the stored font at most once per instance, and onPause cancels it if it is still pending.
 */
package app.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import app.firestore.AnalyticsTracker
import app.model.SessionState
import app.model.ThemeUtils
import app.ui.SnapPageListener
import app.ui.UiUtils
import app.ui.adapters.FontAdapter
import app.ui.binding.SettingsPanelBinding
import kotlin.math.ceil
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase

/**
 * Carousel callbacks (item size, position changes, deltas and selections) arrive through the
 * adapter interfaces and through the SnapPageListener created in setupViews, which receives this
 * fragment.
 */
class TypographyFragment : NotificationDialogBase(), FontAdapter.FontPreviewListener, FontAdapter.FontListener {
    private var fontAdapter: FontAdapter? = null
    private var settingsListener: ReaderSettingsListener? = null
    /**
     * Stays false until the first onPositionChanged. The slider progress handlers, the slider
     * release handlers for size and spacing, and the uppercase switch check it before forwarding
     * anything.
     */
    private var interactive = false
    private var binding: SettingsPanelBinding by viewLifecycle()
    /**
     * Placeholder until setupViews replaces it with the user's theme colour. highlightTabs paints
     * the selected tab with whatever value this holds when it runs.
     */
    private var accentColor = -0xffff01
    /**
     * Pixel width of one font item, 200 until onSizeMeasured reports the real size. It converts
     * item counts into scroll distances.
     */
    private var itemWidth = 200
    /**
     * Makes the first snap callback, which fires as the list settles on opening, only enable
     * interaction and not report a font choice.
     */
    private var skipFirstSelection = true
    private val scrollHandler = Handler(Looper.getMainLooper())
    private var fontScrolled = false
    /**
     * Sets fontScrolled before scrolling, so onResume never re-posts this runnable after it has
     * run once.
     */
    private val scrollRunnable = Runnable {
        fontScrolled = true
        scrollToSelectedFontLater()
    }
    override fun onSizeMeasured(width: Int, height: Int) {
        itemWidth = width
    }

    /**
     * Saturation is fixed at 0.4 and value at 1, so every hue gives a pastel. For example, hue 0
     * gives (255,153,153) and hue 120 gives (153,255,153).
     */
    private fun hueToColor(hue: Int): Int {
        return Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.4f, 1f))
    }

    /**
     * Programmatically create a 7-color rainbow gradient that fills any width.
     * Using ShapeDrawable + ShaderFactory so the gradient is sized to the drawable's bounds.
     */
    private fun createHueBarDrawable(): PaintDrawable {
        // The first five stops equal hueToColor's output at hues 0, 60, 120, 180 and 240.
        val colors = intArrayOf(
            "#FF9999".toColorInt()
            , "#FFFF99".toColorInt()
            , "#99FF99".toColorInt()
            , "#99FFFF".toColorInt()
            , "#9999FF".toColorInt()
            , "#ff00ff".toColorInt()
            , "#FF9999".toColorInt()
        )

        // Stops: start → end (roughly even spacing)
        val stops = floatArrayOf(0f, 0.167f, 0.33f, 0.5f, 0.67f, 0.83f, 1f)

        // The drawable calls resize with its current bounds, so the gradient is rebuilt to span
        // the bar's full width and height whenever the bar is resized.
        val shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(w: Int, h: Int): Shader {
                return LinearGradient(
                    0f, 0f, w.toFloat(), h.toFloat(),
                    colors, stops, Shader.TileMode.REPEAT
                )
            }
        }

        val rect = PaintDrawable()
        rect.setShape(RectShape())
        rect.setShaderFactory(shaderFactory)
        // Uses the same corner radius dimension as the notification background.
        rect.setCornerRadius(requireContext().resources.getDimension(R.dimen.notification_background_radius))

        return rect
    }


    private fun setupListeners() {
        // Theme
        binding.iconMidOne.setOnClickListener { view -> onTabOneClick(view) }
        // The odd-numbered middle icons act as the three tabs. The even-numbered ones are level
        // indicators that highlightTabs shows or hides.
        binding.iconMidThree.setOnClickListener { view -> onTabTwoClick(view) }
        binding.iconMidFive.setOnClickListener { view -> onTabThreeClick(view) }


        // Swatches
        binding.iconSideOne.setOnClickListener { view -> onSwatchOneClick(view) }
        binding.iconSideTwo.setOnClickListener { view -> onSwatchTwoClick(view) }
        binding.iconSideThree.setOnClickListener { view -> onSwatchThreeClick(view) }
        binding.iconSideFour.setOnClickListener { view -> onSwatchFourClick(view) }
        binding.iconSideFive.setOnClickListener { view -> onSwatchFiveClick(view) }
        binding.iconSideSix.setOnClickListener { view -> onSwatchSixClick(view) }
        // The left icon toggles the header panel and also shows the current hue as its background
        // tint.
        binding.leftIcon.setOnClickListener { view -> onPreviewToggleClick(view) }
        // Background hue
        binding.brightnessSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so a programmatic progress change from selectSwatch also
            // recolours the saturation bar and the preview icon and forwards the hue while
            // interactive.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (interactive) {
                    val color = hueToColor(binding.brightnessSlider.progress)
                    updateBarGradient(color)
                    binding.leftIcon.backgroundTintList = ColorStateList.valueOf(color)
                    typographyListener?.onBackgroundHueChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // After any hue drag, this clears all swatch highlights and logs the change, without
            // checking `interactive`.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                applySwatchDefaults()
                reportFormattingUsed()
            }
        })
        // Font size
        binding.volumeSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (interactive) {
                    // Map percent → fontSize (25–60)
                    val fontSize = ceil(35f / 100 * progress + 25).toInt()
                    typographyListener?.onFontSizePreview(fontSize)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Drags only preview. The committed size and the analytics event are sent once, when
            // the finger lifts.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null && interactive) {
                    // Map percent → fontSize (25–60)
                    val fontScale = ceil(35f / 100 * seekBar.progress + 25).toInt()
                    typographyListener?.onFontSizeChanged(fontScale)
                    reportFormattingUsed()
                }
            }
        })
        // Line spacing
        binding.sliderThree.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (interactive) {
                    // Map percent → lineSpacingMultiplier (1.0–1.8)
                    val lineSpacingMultiplier = 1.0f + ((1.8f - 1.0f) / 100f) * progress
                    typographyListener?.onLineSpacingPreview(lineSpacingMultiplier)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null && interactive) {
                    // Map percent → lineSpacing (1.0–1.8)
                    val lineSpacing = 1.0f + ((1.8f - 1.0f) / 100f) * seekBar.progress
                    typographyListener?.onLineSpacingChanged(lineSpacing)
                    reportFormattingUsed()
                }
            }
        })

        binding.toggleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onUppercaseChanged(buttonView, isChecked)
        }

        // Background saturation
        binding.sliderFour.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Forwards the raw progress, which setupViews limits to 0..40.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (interactive) typographyListener?.onBackgroundSaturationChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                reportFormattingUsed()
            }
        })
    }

    /**
     * Tab clicks are not gated by `interactive`. Tab n marks itself and sends word spacing n
     * directly.
     */
    private fun onTabOneClick(view: View) {
        highlightTabs(1)
        typographyListener?.onWordSpacingChanged(1)
        reportFormattingUsed()
    }

    private fun onTabTwoClick(view: View) {
        highlightTabs(2)
        typographyListener?.onWordSpacingChanged(2)
        reportFormattingUsed()
    }

    private fun onUppercaseChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (interactive) {
            typographyListener?.onUppercaseChanged(isChecked)
            reportFormattingUsed()
        }
    }

    private fun onTabThreeClick(view: View) {
        highlightTabs(3)
        typographyListener?.onWordSpacingChanged(3)
        reportFormattingUsed()
    }

    private fun onSwatchOneClick(view: View) {
        selectSwatch(1)
    }

    private fun onSwatchTwoClick(view: View) {
        selectSwatch(2)
    }

    private fun onSwatchThreeClick(view: View) {
        selectSwatch(3)
    }

    private fun onSwatchFourClick(view: View) {
        selectSwatch(4)
    }

    private fun onSwatchFiveClick(view: View) {
        selectSwatch(5)
    }

    private fun onSwatchSixClick(view: View) {
        selectSwatch(6)
    }

    /**
     * Toggles only between VISIBLE and GONE, so a header that is INVISIBLE becomes VISIBLE on the
     * first click.
     */
    private fun onPreviewToggleClick(view: View?) {
        // Expand or collapse the header panel
        if (binding.headerLayout.visibility == View.VISIBLE) {
            binding.headerLayout.visibility = View.GONE
        } else {
            binding.headerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same string for every argument, so all formatting actions log as one identical
     * event.
     */
    private fun reportFormattingUsed() {
        AnalyticsTracker.tracker.logStringEvent(context, "formatting_used", "formatting_used", "formatting_used")
    }

    private fun scrollToSelectedFontLater() {
        // Posting to the list's queue runs the scroll after work already queued there, such as a
        // pending layout pass.
        binding.itemList.post { this.scrollToSelectedFont() }
    }

    private fun scrollToSelectedFont() {
        val session = SessionState.instance

        val position = session.globalSettings.selectedFontIndex

        Log.d("myreader", "First font scroll to position: $position")

        val scroller = FontScroller(context)

        Log.d("myreader", "Font item width: $itemWidth")
        val finalPosition = (position - 1).coerceIn(0, 10)
        scroller.targetPosition = finalPosition
        // Scrolls relative to the current offset by whole items plus half an item. For example,
        // stored index 3 with itemWidth 200 scrolls 3*200 + 100 = 700 px.
        binding.itemList.smoothScrollBy(position * itemWidth + itemWidth / 2, 0)
    }

    /**
     * Swatch numbers outside 1..6 leave both colours null, so only the reset and the log happen.
     */
    private fun selectSwatch(swatch: Int) {
        // Reset all swatch tints
        applySwatchDefaults()

        var mainColor: Int? = null
        var background: ColorStateList? = null

        when (swatch) {
            1 -> {
                mainColor = ResourcesCompat.getColor(requireContext().resources, R.color.green_bg_swatch, null)
                background = ContextCompat.getColorStateList(requireContext(), R.color.green_bg_swatch)
                binding.iconSideOne.setBackgroundTintList(background)
            }

            2 -> {
                mainColor = ResourcesCompat.getColor(requireContext().resources, R.color.yellow_bg_swatch, null)
                background = ContextCompat.getColorStateList(requireContext(), R.color.yellow_bg_swatch)
                binding.iconSideTwo.setBackgroundTintList(background)
            }

            3 -> {
                mainColor = ResourcesCompat.getColor(requireContext().resources, R.color.orange_bg_swatch, null)
                background = ContextCompat.getColorStateList(requireContext(), R.color.orange_bg_swatch)
                binding.iconSideThree.setBackgroundTintList(background)
            }

            4 -> {
                mainColor = ResourcesCompat.getColor(requireContext().resources, R.color.red_bg_swatch, null)
                background = ContextCompat.getColorStateList(requireContext(), R.color.red_bg_swatch)
                binding.iconSideFour.setBackgroundTintList(background)
            }

            5 -> {
                mainColor = ResourcesCompat.getColor(requireContext().resources, R.color.magenta_bg_swatch, null)
                background = ContextCompat.getColorStateList(requireContext(), R.color.magenta_bg_swatch)
                binding.iconSideFive.setBackgroundTintList(background)
            }

            6 -> {
                mainColor = ResourcesCompat.getColor(requireContext().resources, R.color.cyan_bg_swatch, null)
                background = ContextCompat.getColorStateList(requireContext(), R.color.cyan_bg_swatch)
                binding.iconSideSix.setBackgroundTintList(background)
            }
        }

        if (mainColor != null && background != null) {
            val hsv = FloatArray(3)
            Color.colorToHSV(mainColor, hsv)
            // colorToHSV gives a hue in [0, 360). It is clamped to 359 and truncated, so 359.6
            // becomes slider progress 359.
            val hue = hsv[0].coerceIn(0f, 359f).toInt()

            // While interactive, this triggers the hue slider's change handler, which forwards the
            // hue and recolours the bar and the preview icon.
            binding.brightnessSlider.progress = hue

            // Clear the preview tint
            binding.leftIcon.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        }

        reportFormattingUsed()
    }

    /**
     * Keeps only the hue of the given colour and forces the same pastel saturation and value as
     * hueToColor. It then paints the saturation bar as a fade from that colour to transparent.
     */
    private fun updateBarGradient(color: Int) {
        val ctx = context
        val hsv = FloatArray(3)
        // context is null once the fragment is detached, and the slider handler can still call in
        // then.
        if (ctx == null) return  // guard against detached fragment
        Color.colorToHSV(color, hsv)
        hsv[1] = 0.4f
        hsv[2] = 1f
        val barStartColor = Color.HSVToColor(hsv)
        (binding.sliderFour.progressDrawable as android.graphics.drawable.GradientDrawable).colors =
            intArrayOf(barStartColor, Color.TRANSPARENT)

    }

    /**
     * Paints the chosen tab with the accent colour and the other two with the theme foreground
     * colour. It then shows one, two or three level indicators for tabs 1, 2 and 3. Any other
     * value changes nothing, so the icons keep their current tints.
     */
    private fun highlightTabs(button: Int) {
        val fg = ResourcesCompat.getColor(requireContext().resources, R.color.theme_fg_swatch, null)

        when (button) {
            1 -> {
                binding.iconMidOne.drawable
                    .setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP)
                    )
                binding.iconMidThree.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fg, BlendModeCompat.SRC_ATOP))
                binding.iconMidFive.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fg, BlendModeCompat.SRC_ATOP))
                // Sliders
                binding.iconMidTwo.visibility = View.VISIBLE
                binding.iconMidFour.visibility = View.GONE
                binding.iconMidSix.visibility = View.GONE
            }

            2 -> {
                binding.iconMidOne.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fg, BlendModeCompat.SRC_ATOP))
                binding.iconMidThree.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP))
                binding.iconMidFive.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fg, BlendModeCompat.SRC_ATOP))
                // Sliders
                binding.iconMidTwo.visibility = View.VISIBLE
                binding.iconMidFour.visibility = View.VISIBLE
                binding.iconMidSix.visibility = View.GONE
            }

            3 -> {
                binding.iconMidOne.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fg, BlendModeCompat.SRC_ATOP))
                binding.iconMidThree.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fg, BlendModeCompat.SRC_ATOP))
                binding.iconMidFive.drawable
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP))
                // Sliders
                binding.iconMidTwo.visibility = View.VISIBLE
                binding.iconMidFour.visibility = View.VISIBLE
                binding.iconMidSix.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Gives all six swatches the same neutral tint. selectSwatch and the hue slider release both
     * call this to drop the previous highlight.
     */
    private fun applySwatchDefaults() {
        // Default background tint for all swatches
        val swatchFill = ContextCompat.getColorStateList(requireContext(), R.color.white_overlay_swatch)

        binding.iconSideOne.setBackgroundTintList(swatchFill)
        binding.iconSideTwo.setBackgroundTintList(swatchFill)
        binding.iconSideThree.setBackgroundTintList(swatchFill)
        binding.iconSideFour.setBackgroundTintList(swatchFill)
        binding.iconSideFive.setBackgroundTintList(swatchFill)
        binding.iconSideSix.setBackgroundTintList(swatchFill)
    }

    /**
     * Public access to the host's callback. Every forward uses a null-safe call, so nothing is
     * sent until a host sets it.
     */
    var typographyListener: ReaderSettingsListener?
        get() = settingsListener
        set(listener) {
            this.settingsListener = listener
        }

    fun setupViews() {
        val size = UiUtils.getWindowSize(activity)
        // Half-window side padding lets the first and last fonts scroll to the centre, where
        // LinearSnapHelper aligns items.
        binding.itemList.setPadding(size.x / 2, binding.itemList.paddingTop, size.x / 2, binding.itemList.bottom)
        val fonts = UiUtils.createFontList(context)
        val session = SessionState.instance

        val position = session.globalSettings.selectedFontIndex
        // The adapter starts with the stored font index as its selected item.
        fontAdapter = FontAdapter(fonts, position, this)
        binding.itemList.setAdapter(fontAdapter)

        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(binding.itemList)
        val itemSelectionListener = SnapPageListener(snapHelper, this)
        binding.itemList.addOnScrollListener(itemSelectionListener)

        // Set accent color from user
        val currentUser = session.selectedUser
        // With no selected user, theme colour index 0 is used.
        val buddyIndex = currentUser?.buddyIndex ?: 0
        accentColor = ThemeUtils.resolveColor(requireContext(), buddyIndex)
        val thumbColor = binding.volumeSlider.thumb
        thumbColor.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP))
        val trackColor = binding.volumeSlider.progressDrawable
        trackColor.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP))
        // Font size slider position
        val volumePercent = ((session.globalSettings.fontSize - 25) * (100f / 35f))
        binding.volumeSlider.progress = volumePercent.toInt()
        // Line spacing slider position
        val fontScaleProgress = binding.sliderThree.progressDrawable
        fontScaleProgress.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP))
        val fontScaleThumb = binding.sliderThree.thumb
        fontScaleThumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP))
        // This is the inverse of the spacing mapping. A multiplier of 1.8 gives 100 and 1.0 gives
        // 0.
        val scalePercent = ((session.globalSettings.lineHeightMultiplier - 1f) * (100f / (1.8f - 1.0f)))
        binding.sliderThree.progress = scalePercent.toInt()
        // Word spacing tabs
        highlightTabs(session.globalSettings.wordSpacing)
        val toggleColor = binding.toggleSwitch.trackDrawable
        toggleColor.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP))
        binding.toggleSwitch.isChecked = session.globalSettings.uppercase

        // Background hue
        binding.brightnessSlider.progressDrawable = createHueBarDrawable()
        binding.brightnessSlider.progress = session.globalSettings.bgHue.toFloat().coerceIn(0f, 359f).toInt()
        // Background saturation
        binding.sliderFour.max = 40
        binding.sliderFour.progress = session.globalSettings.bgSaturation.coerceIn(0, 40)

        // Syncs the saturation bar and the preview icon with the stored hue, because the change
        // handler is not attached yet.
        updateBarGradient(hueToColor(binding.brightnessSlider.progress))
        binding.leftIcon.backgroundTintList = ColorStateList.valueOf(hueToColor(binding.brightnessSlider.progress))
        // Reset swatch tints
        applySwatchDefaults()
    }

    /**
     * The first call only enables interaction. Each later call updates the name label and the
     * adapter highlight, reports the font index to the host and logs the change.
     */
    override fun onPositionChanged(position: Int) {
        val pst = position
        if (!interactive) interactive = true

        if (skipFirstSelection) {
            skipFirstSelection = false
        } else {
            binding.labelOne.text = fontAdapter?.fonts?.get(pst)?.fontName ?: ""
            fontAdapter?.setSelectedPosition(pst)
            typographyListener?.onFontSelected(pst)
            reportFormattingUsed()
        }


    }

    /**
     * Converts an item delta into pixels. For example, -2 with itemWidth 200 scrolls 400 px to the
     * left.
     */
    override fun onSelectionDelta(delta: Int) {
        binding.itemList.smoothScrollBy(delta * itemWidth, 0)
    }

    /**
     * Updates only the label and the highlight. Unlike onPositionChanged, it neither notifies the
     * host nor logs.
     */
    override fun onPositionSelected(position: Int) {
        val finalPosition = position
        binding.labelOne.text = fontAdapter?.fonts?.get(finalPosition)?.fontName ?: ""
        fontAdapter?.setSelectedPosition(finalPosition)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must be assigned here before setupViews reads it, and setupViews must run
        // before setupListeners.
        binding = SettingsPanelBinding.inflate(inflater, container, false)
        val view = binding.root
        setupViews()
        setupListeners()
        return view
    }

    override fun onResume() {
        super.onResume()
        val theDialog = dialog
        // Turns off the window dimming behind the dialog.
        theDialog?.window?.setDimAmount(0f)

        // A 500 ms delay lets the list lay out before the scroll starts. Once scrollRunnable has
        // run, it is never scheduled again.
        if (!fontScrolled) {
            scrollHandler.postDelayed(
                scrollRunnable,
                500
            )
        }
    }

    override fun onPause() {
        // Cancels a scroll that has not run yet. Because fontScrolled is still false then, the
        // next onResume schedules it again.
        scrollHandler.removeCallbacks(scrollRunnable)
        super.onPause()
    }

    /**
     * Returning 120/densityDpi milliseconds per pixel gives, at 480 dpi, 0.25 ms per pixel, so
     * 1000 px takes about 250 ms. SNAP_TO_START aligns the target item's start edge.
     */
    private class FontScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 120f / displayMetrics.densityDpi
        }

        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    companion object {
        /**
         * Sets the base-class flags noDim and notFocusable and the result key before the dialog is
         * shown. The arguments bundle stays empty.
         */
        fun newInstance(): TypographyFragment {
            val args = Bundle()
            val fragment = TypographyFragment()
            fragment.arguments = args
            fragment.noDim = true
            fragment.notFocusable = true
            fragment.resultKey = "typography_fragment"
            return fragment
        }
    }

}

/*
 * Runs the reading screen: it parses the selected book's HTML into a paged text view and lets the
 * child turn pages, tap words to hear them, and open formatting, rules and tools sheets from a
 * radial menu. When the child leaves, the screen marks where reading stopped with a bookmark flag.
 * onCreate wires the views, then setupReaderViews and loadBook set up the text and jump to the
 * saved page. When the start overlay animation ends, a reading session begins and
 * playFormattingIntro steps the text from the default look to the user's settings; only after that
 * does readerReady let bookmark flags be drawn. Leaving goes through exitReader, which saves the
 * book and settings once (guarded by sessionEnded) and opens the dashboard. Much of the state is
 * shared with other screens through SessionState.instance, such as global settings, rules, the
 * selected user and their sessions.
 */
package si.alvovel.kobi.kobi.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.DisplayCutout
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowInsets
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.google.firebase.Timestamp
import app.ui.binding.ReadingScreenBinding
import app.dialog.TitleDelegate
import app.dialog.BookRateShareFragment
import app.dialog.ReaderDebugDialog
import app.dialog.ReadingEndFragment
import app.dialog.RulesDialog
import app.dialog.SharePromptDialog
import app.dialog.ToolsDialog
import app.dialog.ReaderSettingsListener
import app.dialog.TypographyFragment
import app.model.BookLanguage
import types.BookType
import app.utils.AnimationUtil
import app.text.ImageGetterProxy
import app.text.TagHandlerProxy
import app.text.WordExtractor
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.model.Book
import app.model.FontSpec
import app.model.MailerLiteUser
import app.model.ThemeUtils
import app.model.LanguageParser
import app.model.ReadingSessionTracker
import app.model.Session
import app.model.SessionState
import app.firestore.AnalyticsTracker
import app.firestore.FirestoreRepository
import app.firestore.OnlineLibrary2
import app.firestore.PurchaseStatus
import app.firestore.ReaderInitializer
import app.firestore.SpeechCallback
import app.firestore.SpeechModule
import app.firestore.SpeechRecognition
import app.firestore.TtsEngine
import com.microsoft.cognitiveservices.speech.ConnectionEventArgs
import com.microsoft.cognitiveservices.speech.ConnectionMessageEventArgs
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.data_objects.firestore_db.RuleModel
import si.alvovel.kobi.kobi.utils.custom_views.RadialMenuButton
import si.alvovel.kobi.kobi.utils.custom_views.ReadingAssistantOverlayView
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase
import app.books.TopToast
import app.ui.AppUtils
import app.ui.CancellableCountDown
import app.ui.ColorAnimations
import app.ui.ContentUtils
import app.ui.LocaleHelper
import app.ui.TransitionUtils
import app.ui.UiUtils
import app.ui.widgets.BookmarkView
import app.ui.widgets.PopupDialog
import app.ui.widgets.TextStyle
import si.alvovel.kobi.kobi.utils.custom_views.PagedTextView

/**
 * One activity implements every listener the reader uses. The text view, the sheet dialogs, the
 * toasts, the speech module, the overlay view and the session tracker all call back into this
 * instance.
 */
class BookReaderActivity : MyActivityWrapper(), ReaderSettingsListener, PagedTextView.Delegate, SpeechCallback, TitleDelegate,
    RulesDialog.RulesListener, ReaderDebugDialog.ReaderListener, ToolsDialog.ToolsListener, TopToast.ActionListener,
    ReadingAssistantOverlayView.OverlayDelegate, ReadingEndFragment.ReadingEndDelegate, ReadingSessionTracker.ReadingSessionStore,
    SpeechRecognition.RecognitionListener {

    /**
     * Inflated in onCreate. Every view access goes through it, so no method that touches views may
     * run before onCreate has set it.
     */
    internal lateinit var binding: ReadingScreenBinding
    internal var isLoading = false

    /**
     * Set by onOverlayShown and onOverlayHidden. updateFormattingTints reads it to choose light
     * arrow tints over the dark square overlay and dark tints otherwise.
     */
    private var darkOverlayActive = false
    /**
     * Set to true only when the child dismisses a "NO_CONNECTION" warning with its secondary
     * action. While true, the Slovenian connection warning in showTtsWarning is not shown again.
     * onSpeechEnded resets it to false whenever a suitable voice was used.
     */
    private var ttsUnavailable = false
    /**
     * Holds the last code passed to onSpeechServiceInitFailed. showTtsWarning shows the
     * unsupported-voice warning only when this equals -2 and the book is not in Slovenian.
     */
    private var speechInitErrorCode = 0
    /**
     * Makes bindWindowInsets shift the page controls for a display cutout at most once.
     */
    private var insetsApplied = false
    /**
     * Holds the badge pulse animation started by animateMenuScale. While it is non-null,
     * restoreMenuScale and endMenuScale keep chaining the pulse; setting it to null at the end of
     * the intro stops the loop after the current step.
     */
    private var bookmarkAnim: ViewPropertyAnimator? = null
    /**
     * False until playFormattingIntro finishes, and showBookmark draws nothing while it is false.
     * This keeps the flag from being placed on a layout that the intro is still resizing.
     */
    private var readerReady = false
    private var firstTimeInReader = false
    private var audioManager: AudioManager? = null
    private var debugInfoShown = false
    /**
     * Created in setupReaderViews and started when the start animation ends. It is paused while
     * the radial menu or a dialog is in front and resumed when the menu closes or the activity
     * resumes.
     */
    private var session: ReadingSessionTracker? = null
    /**
     * Guards openRadialMenu and finishRadialDismiss against starting while another menu animation
     * runs. It is cleared when showRadialButtons finishes or in resetRadialVisibility.
     */
    private var transitionInProgress = false
    /**
     * The single flag view in bookmarkContainer. Every placement calls removeBookmarkView first,
     * so at most one flag is shown.
     */
    private var bookmarkView: BookmarkView? = null
    /**
     * The sheet dialog currently open from the radial menu. Each show method dismisses it before
     * opening another, and finishRadialDismiss dismisses and clears it.
     */
    private var bottomSheet: NotificationDialogBase? = null
    /**
     * False until the first onPaginationFinished. That first call chooses the Finish or Read again
     * button, and later calls only redraw the bookmark and tints. Page turns restart the progress
     * timer only once it is true.
     */
    private var paginationDone = false
    private var debugFlag = false
    private var currentBook: Book? = null
    private var countdown: CancellableCountDown? = null
    /**
     * Bookmark mode. The exit button sets it on any page but the last, after which single and
     * double taps place a bookmark instead of speaking. showReadingEndDialog clears it.
     */
    private var canBookmark = false
    private var bookmarkPopup: TopToast? = null
    private var ttsPopup: TopToast? = null
    /**
     * Set only by close() before finish(), so onDestroy then skips exitReader and nothing is saved
     * and no dashboard is opened.
     */
    private var exitRequested = false
    /**
     * True when the stored progress is within 50 characters of the end of the text, or after
     * finishBook. It decides whether Finish or Read again is visible.
     */
    private var finishedMarked = false
    /**
     * Makes exitReader run its save and navigation only once, even though the exit button, the end
     * dialog callbacks, the toast action and onDestroy can all reach it.
     */
    private var sessionEnded = false
    /**
     * Set when a bookmark is placed by tap. exitReader updates the user's reading level and
     * language only in that case.
     */
    private var bookmarkPlaced = false
    /**
     * Starts as blue and is replaced in setupReaderViews with the color for the user's buddy
     * index. The Lottie color callback reads it each frame, so the start overlay shows the buddy
     * color.
     */
    private var bookmarkColor = Color.BLUE
    /**
     * applyBackground sets it to false. When the typography sheet is chosen, the sheet's analytics
     * event is logged only while it is false, and the flag is then set back to true, so one event
     * is logged per background change.
     */
    private var firstTime = true
    /**
     * Read once, when the activity is constructed. It gates every recognizer call here (stopping,
     * highlighting, word results); setupReaderViews asks the remote config again before starting
     * the recognizer.
     */
    private var speechEnabled = RemoteConfigService.isSpeechRecognitionEnabled()

    /**
     * Lets other code read whether the debug text, toggled by toggleSpeech, is visible.
     */
    fun isDebugInfoShown(): Boolean {
        return debugInfoShown
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupActivityWindow and setContentView, since the root
        // view is taken from it.
        binding = ReadingScreenBinding.inflate(layoutInflater)
        val root = binding.root
        super.setupActivityWindow()
        setContentView(root)

        AppUtils.hideSystemBars(window)

        AnalyticsTracker.tracker.logStringEvent(this, "user_flow", "reader_screen_view", "reader_screen_view")
        binding.readingAssistant.setDelegate(this)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        ReaderInitializer.initialize()

        // With debugFlag set, measureTextSurface loads sample HTML instead of the book, and a
        // missing book does not close the reader.
        debugFlag = intent.getBooleanExtra("debugFlag", false)
        val bookId = intent.getStringExtra("bookId")

        // Without a selected user no book can be found, so the app is restarted and no views are
        // wired.
        if (SessionState.instance.selectedUser == null) {
            this.restartApp()
            return
        }

        // bookId may be null when the intent lacks it. The lookup result decides whether the
        // reader can stay open.
        currentBook = SessionState.instance.selectedUser?.findBookById(bookId)
        if (currentBook == null && !debugFlag) {
            this.exitReader()
        }

        // Generated rules get strings for the current language before the rules sheet or the rule
        // toasts can show them.
        SessionState.instance.globalSettings?.generatedRules?.forEach { it.updateStringsForCurrentLanguage(this) }
        // Page changes, taps, overlay rectangle changes and pagination results from the text view
        // now arrive at this activity through PagedTextView.Delegate.
        binding.textSurface.setDelegate(this)

        binding.imageLeft.setOnClickListener { this.showPreviousPage() }
        binding.imageRight.setOnClickListener { this.showNextPage() }

        // The click listener receives a plain View, and the cast lets the show method switch the
        // button's on state.
        binding.radialButtonTools.setOnClickListener { button ->
            this.showToolsFragment(button as RadialMenuButton)
        }

        binding.radialButtonRules.setOnClickListener { button ->
            this.showRulesFragment(button as RadialMenuButton)
        }

        binding.radialButtonTypography.setOnClickListener { button ->
            this.showTypographyFragment(button as RadialMenuButton)
        }

        binding.exitButton.setOnClickListener { this.onExitButtonClicked() }
        binding.mainSettingsButton.setOnClickListener { this.openRadialMenu() }
        binding.radialMenuOverlay.setOnClickListener { this.finishRadialDismiss() }
        binding.radialCloseButton.setOnClickListener { this.finishRadialDismiss() }
        binding.finishBookButton.setOnClickListener { this.finishBook() }
        binding.readAgainButton.setOnClickListener { this.readAgain() }
        // The page info button shows the page progress bar for two seconds and opens the debug
        // sheet, which only sudo users get.
        binding.pageInfoButton.setOnClickListener {
            this.restartTimer()
            this.showDebugFragment()
        }

        // Order matters. setupReaderViews creates the speech module and session tracker and sets
        // the buddy color first, loadBook then sets and paginates the text, and
        // updateFormattingTints needs the page list to grey the arrows on the first and last page.
        setupReaderViews()
        loadBook()
        updateFormattingTints()

        binding.startTransitionOverlay.playAnimation()
        // KeyPath("**") matches every layer of the Lottie animation, so the whole start overlay is
        // recolored with bookmarkColor.
        binding.startTransitionOverlay.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR
        )
        { bookmarkColor }

        binding.startTransitionOverlay.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Reading time starts counting only once the start overlay has finished. The intro
            // then runs on the main thread because it changes views between its delays.
            override fun onAnimationEnd(animation: Animator) {
                Log.d("myreader", "Animation overlay END")
                AnimationUtil.fadeOut(binding.startTransitionOverlay, 100L, View.GONE)
                session?.startSession(currentBook)
                // The preference defaults to true, so the radial menu opens by itself on the first
                // visit. The preference is then stored as false, so later visits skip it.
                firstTimeInReader = ContentUtils.getBooleanPref(
                    this@BookReaderActivity, "sharedPrefs", "firstTimeInReader", true
                )
                Log.d("myreader", "First time in reader: $firstTimeInReader")
                if (firstTimeInReader) {
                    openRadialMenu()
                    ContentUtils.putBooleanPref(this@BookReaderActivity, "sharedPrefs", "firstTimeInReader", false)
                }
                // MainScope uses the main dispatcher, which playFormattingIntro needs for its view
                // changes; the delays suspend without blocking the UI thread.
                MainScope().launch {
                    playFormattingIntro()
                }

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

    }

    private fun setupReaderViews() {
        // The radial menu pieces start hidden; openRadialMenu shows them and resetRadialVisibility
        // hides them again.
        binding.imageEnd.visibility = View.GONE
        binding.imageCenter.visibility = View.GONE
        binding.radialMenuOverlay.visibility = View.GONE

        // With no selected user, buddy index 0 picks the color and avatars.
        val buddyColorIndex = SessionState.instance.selectedUser?.buddyIndex ?: 0
        bookmarkColor = ThemeUtils.resolveColor(this, buddyColorIndex)
        binding.buddyImage.setImageDrawable(
            ThemeUtils.getAvatarDrawable(this, buddyColorIndex, ThemeUtils.AvatarStyle.NO_QUESTION)
        )

        // The speech module is set up for the book's language whatever the remote config says, but
        // the recognizer is started only when speech recognition is enabled.
        SpeechModule.init(this, this, currentBook?.language)
        if (RemoteConfigService.isSpeechRecognitionEnabled()) {
            SpeechModule.recognizer.start(this)
            Log.d("myreader", "Speech recognition enabled")
        } else {
            Log.d("myreader", "Speech recognition NOT enabled")
        }

        // The tracker gets this activity as its ReadingSessionStore, so finished sessions are
        // reported through save().
        session = ReadingSessionTracker(this)

        binding.pagesProgressBar.setProgressColor(bookmarkColor)
        binding.radialButtonTools.setBuddyColor(buddyColorIndex)
        binding.radialButtonRules.setBuddyColor(buddyColorIndex)
        binding.radialButtonTypography.setBuddyColor(buddyColorIndex)
        binding.buddyPortrait.setImageDrawable(
            ThemeUtils.getAvatarDrawable(this, buddyColorIndex, ThemeUtils.AvatarStyle.PORTRAIT_HAPPY)
        )
        binding.bookTitleText.text = currentBook?.title
        binding.bookAuthorText.text = currentBook?.author
        binding.finishBookButton.backgroundTintList = ColorStateList.valueOf(bookmarkColor)
        binding.readingAssistant.setOverlayMode(TextStyle.LIGHT_WORD)

        // DisplayCutout.getBoundingRectTop, used in bindWindowInsets, exists only from API 29, so
        // the listener is installed only from Android Q on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.root.setOnApplyWindowInsetsListener { view, insets -> bindWindowInsets(view, insets) }
        }
    }

    private fun showTypographyFragment(button: RadialMenuButton) {
        // The sheet is not shown again when one with the same tag is already attached, which stops
        // repeated taps from stacking dialogs.
        val existing = supportFragmentManager.findFragmentByTag("typography_fragment")
        if ((existing as? TypographyFragment) != null) return

        // Only one radial sheet is open at a time, so any other sheet is dismissed first.
        if (bottomSheet != null) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
        val dialog = TypographyFragment.newInstance()
        dialog.dialog?.window?.setDimAmount(0f)
        // Both listeners point at this activity, so the sheet's callbacks land in the
        // ReaderSettingsListener and TitleDelegate methods here.
        dialog.typographyListener = this
        dialog.listener = this
        dialog.show(supportFragmentManager, "typography_fragment")

        bottomSheet = dialog
        // All three radial buttons are switched off and only the pressed one is switched on, so
        // the highlight matches the open sheet.
        clearRadialSelection()
        button.setIsButtonOn(true)
        hideBubble()
    }

    /**
     * Hides the reading-minutes bubble shown beside the radial menu.
     */
    private fun hideBubble() {
        AnimationUtil.fadeOut(binding.radialMenuBubbleContainer, 300L, View.GONE)
    }

    private fun showToolsFragment(button: RadialMenuButton) {
        val existing = supportFragmentManager.findFragmentByTag("tools_fragment")
        if ((existing as? ToolsDialog) != null) return

        if (bottomSheet != null) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
        // The tools sheet is told whether the reading overlay is on, so it can show the current
        // state.
        val sheet = ToolsDialog.factory.newInstance(this, binding.readingAssistant.isOverlayEnabled())
        sheet.dialog?.window?.setDimAmount(0f)
        sheet.show(supportFragmentManager, "tools_fragment")
        bottomSheet = sheet
        sheet.listener = this

        clearRadialSelection()
        button.setIsButtonOn(true)
        hideBubble()
    }

    private fun showRulesFragment(button: RadialMenuButton) {
        val existing = supportFragmentManager.findFragmentByTag("rules_fragment")
        if ((existing as? RulesDialog) != null) return

        if (bottomSheet != null) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
        // The rules sheet gets the current book, which may be null in debug mode.
        val dialog = RulesDialog.factory.newInstance(this, currentBook)
        dialog.dialog?.window?.setDimAmount(0f)
        dialog.show(supportFragmentManager, "rules_fragment")

        bottomSheet = dialog
        dialog.listener = this

        clearRadialSelection()
        button.setIsButtonOn(true)
        hideBubble()
    }

    private fun showDebugFragment() {
        // Only sudo users get the debug sheet. Unlike the radial sheets, it changes no button
        // state.
        if (!AppUtils.isSudoUser(this)) return

        val existing = supportFragmentManager.findFragmentByTag("debug_fragment")
        if ((existing as? ReaderDebugDialog) != null) return

        if (bottomSheet != null) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
        val dialog = ReaderDebugDialog.Companion.newInstance(this)
        dialog.dialog?.window?.setDimAmount(0f)
        dialog.show(supportFragmentManager, "debug_fragment")
        bottomSheet = dialog
        dialog.listener = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session is stopped on every destroy. Unless close() was used, exitReader then runs,
        // and it returns at once if the reader has already been exited.
        session?.stopSession()
        if (!exitRequested) {
            exitReader()
        }
    }

    override fun onPause() {
        super.onPause()
        // Reading time does not count while the activity is in the background.
        session?.pauseSession()
    }

    override fun onResume() {
        super.onResume()
        // The system bars are hidden again on resume, since a swipe or another screen may have
        // shown them.
        hideSystemBars()
        session?.resumeSession()
    }

    private fun hideSystemBars() {
        // The content is drawn behind the system bars, which are hidden and can only be shown for
        // a moment by a swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, binding.rootView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Copies the book's language code to the selected user's reading language. A book without a
     * language leaves it unchanged.
     */
    private fun updateLanguageState() {
        val language = currentBook?.language?.language
        if (language != null) {
            SessionState.instance.selectedUser?.readingLanguage = language
        }
    }

    // Back navigation is disabled while reading
    override fun onBackPressed() {}

    override fun close() {
        // Only sudo users can close the reader this way. exitRequested stops onDestroy from
        // running exitReader, so nothing is saved.
        if (AppUtils.isSudoUser(this)) {
            exitRequested = true
            finish()
        }
    }

    /**
     * A committed size change turns pagination back on before resizing, so the pages are rebuilt.
     * The change is written to global settings and marked as the user's own formatting, so later
     * openings use it and skip the intro steps.
     */
    override fun onFontSizeChanged(fontSize: Int) {
        SessionState.instance.globalSettings.fontSize = fontSize
        binding.textSurface.setPreventPagination(false)
        binding.textSurface.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 3)
        saveFormattingChange(true)
    }

    /**
     * A preview, such as while dragging a slider, turns pagination off so the text resizes without
     * repaginating on each step.
     */
    override fun onFontSizePreview(fontSize: Int) {
        binding.textSurface.setPreventPagination(true)
        binding.textSurface.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
    }

    override fun onLineSpacingChanged(lineSpacing: Float) {
        SessionState.instance.globalSettings.lineHeightMultiplier = lineSpacing
        binding.textSurface.setPreventPagination(false)
        binding.textSurface.setLineSpacing(0f, lineSpacing)
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 4)
        saveFormattingChange(true)
    }

    /**
     * As with the font size preview, pagination is turned off while previewing.
     */
    override fun onLineSpacingPreview(lineSpacing: Float) {
        binding.textSurface.setPreventPagination(true)
        binding.textSurface.setLineSpacing(0f, lineSpacing)
    }

    override fun onWordSpacingChanged(wordSpacing: Int) {
        SessionState.instance.globalSettings.wordSpacing = wordSpacing
        // Word spacing is applied at once, with no preview. placeBookmarkAt and handleTapAt
        // convert offsets for values above 1.
        binding.textSurface.setWordSpacing(wordSpacing)

        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 5)
        saveFormattingChange(true)
    }

    override fun onBackgroundSaturationChanged(saturation: Int) {
        // The saturation is stored as a whole number, and applyBackground divides it by 100 to get
        // HSV saturation.
        SessionState.instance.globalSettings.bgSaturation = saturation
        applyBackground()

        saveFormattingChange(true)
    }

    override fun onBackgroundHueChanged(hue: Int) {
        // The hue is stored as degrees, which is the form Color.HSVToColor expects.
        SessionState.instance.globalSettings.bgHue = hue
        applyBackground()
        saveFormattingChange(true)
    }

    override fun onUppercaseChanged(uppercase: Boolean) {
        SessionState.instance.globalSettings.uppercase = uppercase
        // Uppercase is a display setting on the text view; it does not change the book text.
        binding.textSurface.setUppercase(uppercase)
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 6)
        saveFormattingChange(true)

    }

    override fun onFontSelected(fontIndex: Int) {
        // The font list is rebuilt on each call, and an index above the list size falls back to
        // font 0. For example, with 5 fonts an index of 7 loads font 0.
        val fonts = UiUtils.createFontList(this)
        SessionState.instance.globalSettings.selectedFontIndex = fontIndex
        val typeface = (fonts[if (fonts.size < fontIndex) 0 else fontIndex] as FontSpec).loadTypeface(this)
        // Only an actual change of typeface is logged and marked as the user's own formatting.
        if (binding.textSurface.typeface != typeface) {
            binding.textSurface.typeface = typeface
            AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 2)
            saveFormattingChange(true)
        }
    }

    override fun onToolsClosed() {
        // Closing the tools sheet closes the whole radial menu.
        this.finishRadialDismiss()
    }

    private fun finishRadialDismiss() {
        // Nothing happens while another menu animation runs. The flag stays set until
        // resetRadialVisibility clears it at the end of the chain.
        if (transitionInProgress) return

        transitionInProgress = true

        hideSystemBars()
        // Reading time resumes; openRadialMenu paused it.
        session?.resumeSession()
        if (bottomSheet != null) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }

        binding.imageCenter.visibility = View.VISIBLE

        // Each button fades in 75 ms. Played in sequence the four take 300 ms, which matches the
        // start delay of the imageEnd shrink below.
        val alphaAnimTools: Animator =
            ObjectAnimator.ofFloat(binding.radialButtonTools, View.ALPHA, 1f, 0f)
                .setDuration(75)


        val alphaAnimRules: Animator =
            ObjectAnimator.ofFloat(binding.radialButtonRules, View.ALPHA, 1f, 0f)
                .setDuration(75)


        val alphaAnimTypography: Animator =
            ObjectAnimator.ofFloat(binding.radialButtonTypography, View.ALPHA, 1f, 0f)
                .setDuration(75)


        val alphaAnimClose: Animator =
            ObjectAnimator.ofFloat(binding.radialCloseButton, View.ALPHA, 1f, 0f)
                .setDuration(75)


        // The buttons fade out one after another
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(alphaAnimClose, alphaAnimTypography, alphaAnimRules, alphaAnimTools)


        // Steps run in a chain: the bubble shrinks in 100 ms, then the buttons fade one after
        // another, then after 300 ms imageEnd shrinks in 100 ms and resetRadialVisibility hides
        // everything and clears the guard.
        binding.radialMenuBubbleContainer.animate()
            .setDuration(100)
            .alpha(0f)
            .scaleX(0f)
            .scaleY(0f)
            .withEndAction({
                binding.radialMenuBubbleContainer.visibility = View.GONE
                animatorSet.start()

                binding.imageEnd.animate()
                    .setDuration(100)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setStartDelay(300L)
                    .withEndAction(({
                        this.resetRadialVisibility()
                    }))
            })

    }

    /**
     * Final step of closing the menu. It also releases transitionInProgress so the menu can open
     * again.
     */
    private fun resetRadialVisibility() {
        binding.imageEnd.visibility = View.GONE
        binding.imageCenter.visibility = View.GONE
        binding.radialMenuOverlay.visibility = View.GONE
        transitionInProgress = false
    }

    private fun openRadialMenu() {
        // Reopening is blocked while a transition is still animating.
        if (transitionInProgress) return
        transitionInProgress = true

        // Reading time is paused while the menu is open. The bubble shows the tracker's reading
        // minutes and is hidden when that is 0 or there is no tracker.
        session?.pauseSession()
        val bubbleCount = session?.readingMinutes ?: 0
        binding.radialMenuBubbleText.text = bubbleCount.toString()
        // Every animated piece starts at scale 0 or alpha 0, so the opening animations always
        // start from hidden, whatever state the last close left.
        binding.imageEnd.scaleX = 0f
        binding.imageEnd.scaleY = 0f
        binding.imageEnd.visibility = View.VISIBLE
        binding.radialMenuOverlay.visibility = View.VISIBLE
        binding.radialButtonTools.alpha = 0f
        binding.radialButtonRules.alpha = 0f
        binding.radialButtonTypography.alpha = 0f
        binding.radialCloseButton.alpha = 0f
        binding.radialMenuBubbleContainer.scaleX = 0f
        binding.radialMenuBubbleContainer.scaleY = 0f
        binding.radialMenuBubbleContainer.visibility = View.VISIBLE
        if (bubbleCount <= 0) {
            binding.radialMenuBubbleContainer.visibility = View.GONE
        } else {
            binding.radialMenuBubbleContainer.visibility = View.VISIBLE
        }

        // imageEnd grows to full size in 100 ms, and only then do the buttons fade in.
        binding.imageEnd.animate()
            .setDuration(100)
            .scaleX(1f)
            .scaleY(1f)
            .withEndAction { showRadialButtons() }
    }

    private fun showRadialButtons() {
        // The buttons appear in the order tools, rules, typography, close, each in 75 ms.
        // finishRadialDismiss hides them in the reverse order.
        binding.imageCenter.visibility = View.VISIBLE

        val alphaAnimTools: Animator =
            ObjectAnimator.ofFloat(binding.radialButtonTools, View.ALPHA, 0f, 1f)
                .setDuration(75)
        val alphaAnimRules: Animator =
            ObjectAnimator.ofFloat(binding.radialButtonRules, View.ALPHA, 0f, 1f)
                .setDuration(75)
        val alphaAnimTypography: Animator =
            ObjectAnimator.ofFloat(binding.radialButtonTypography, View.ALPHA, 0f, 1f)
                .setDuration(75)
        val alphaAnimClose: Animator =
            ObjectAnimator.ofFloat(binding.radialCloseButton, View.ALPHA, 0f, 1f)
                .setDuration(75)

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(alphaAnimTools, alphaAnimRules, alphaAnimTypography, alphaAnimClose)
        animatorSet.start()
        // The guard is released only when the last fade ends, so a tap during the 300 ms of fades
        // cannot start closing the menu.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                transitionInProgress = false
            }
        })
    }

    private fun applyBackground() {
        // Builds the color from stored hue and saturation at full HSV value. For example, hue 200
        // and saturation 20 give HSV (200, 0.2, 1), a pale blue. The color goes to the text
        // background, root, status bar and overlay.
        val settings = SessionState.instance.globalSettings
        val saturation = settings.bgSaturation / 100f
        val color = Color.HSVToColor(floatArrayOf(settings.bgHue.toFloat(), saturation, 1f))
        binding.textSurfaceBackground.setBackgroundColor(color)
        binding.rootView.setBackgroundColor(color)
        window.statusBarColor = color
        binding.readingAssistant.setOverlayColor(color)

        // Marks that the background has been applied since the last typography sheet event, which
        // lets onTitleChosen log that event once.
        firstTime = false
    }

    /**
     * Paints the same four targets as applyBackground with a given color but leaves the settings
     * and firstTime alone. The intro uses it to start from white.
     */
    private fun applyBackgroundColor(color: Int) {
        binding.textSurfaceBackground.setBackgroundColor(color)
        binding.rootView.setBackgroundColor(color)
        window.statusBarColor = color
        binding.readingAssistant.setOverlayColor(color)
    }

    override fun onSpeechEnded(engineUsed: TtsEngine, message: String) {
        Log.d("myreader", "Speech ended")

        // An empty message is not logged as TTS use; otherwise its length, the book language and
        // the engine are recorded.
        if (message.isNotEmpty()) {
            val params = Bundle()
            params.putInt("tts_char_count", message.length)
            params.putString("tts_language", currentBook?.language?.language ?: "")
            params.putString("tts_engine", engineUsed.toString())
            AnalyticsTracker.tracker.logEvent2(this, "tts_used", params)
        }

        // When the Google engine spoke a language that needs an online voice, the warning is
        // shown. Any other result clears ttsUnavailable so a later fallback can warn again.
        val requiresOnlineVoice = SpeechModule.requiresOnlineVoice(currentBook?.language)
        if (engineUsed == TtsEngine.GOOGLE && requiresOnlineVoice) {
            this.showTtsWarning()
        } else {
            ttsUnavailable = false
        }
    }


    override fun save(session: Session?) {
        // Called back by ReadingSessionTracker when a session is stored. A null session is logged
        // with a length of 0.
        AnalyticsTracker.tracker.logIntEvent(
            this,
            "user_action",
            "reading_session_length",
            session?.sessionLength ?: 0
        )
        AnalyticsTracker.tracker.logIntEvent(this, "user_action", "reading_session_done", 1)
        AnalyticsTracker.tracker.logSessionStats(this)

    }

    override fun onRectChanged(touch: Point) {
        // Runs only with speech recognition enabled. It is called when the overlay moves to a new
        // point in the text.
        if (!speechEnabled) return

        // The word under the touch point is trimmed. Listening stops for the previous word before
        // the highlight is refreshed.
        val word = binding.textSurface.getWordAt(touch.x, touch.y).trim().toString()
        SpeechModule.recognizer.stop()
        binding.textSurface.updateSpeechHighlight()
        if (word.isNotEmpty()) {
            Log.d("myreader", "Switched to word: $word")
            val layout = binding.textSurface.layout
            // The x of the position returned by WordExtractor is passed to the recognizer with the
            // word, both to register it and to start listening for it.
            val position = WordExtractor.findWordPosition(layout, touch)
            SpeechModule.recognizer.addWord(position.x, word, false)
            SpeechModule.recognizer.listenForWord(position.x, word)
        }
    }

    override fun rulesStatusUpdated(ruleDeleted: Boolean) {

        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 9)
        // Rules are applied to the text again on every update. Only a deletion also shows a short
        // success toast.
        binding.textSurface.applyRules()

        if (!ruleDeleted) return

        val msg = getString(R.string.txtNotificationRuleDeleted)
        // The null listener means the toast's buttons do not call back into this activity.
        val toast = TopToast(
            this,
            null,
            binding.rootView,
            msg,
            binding.pageControls,
            "rule_deleted"
        )
        toast.setType(TopToast.Type2.SUCCESS)
        toast.setDuration(TopToast.Duration.SHORT)
        toast.show()
    }

    private fun enableRule(rule: RuleModel) {
        // Turns the rule back on in place and runs the same update path as a rules sheet change,
        // without the deletion toast.
        rule.enabled = true
        rulesStatusUpdated(false)
    }

    // Gradually applies the user's formatting and rules on top of the default look
    private suspend fun playFormattingIntro() {
        // Touch on the window is blocked for the whole intro and cleared again just before the
        // hints are shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        val settings = SessionState.instance.globalSettings
        val formattingChanged = isFormattingChanged()
        val rulesToEnable = ArrayList<RuleModel>()
        val bookLanguage = LanguageParser.parseLanguage(currentBook?.language?.language)
        // Enabled rules that are generic or match the book's language are noted and switched off,
        // so the loop further down can switch them on one by one in view. Rules for other
        // languages and disabled rules are left alone.
        for (rule in SessionState.instance.globalSettings.combineAllRules()) {
            if (rule.enabled && (rule.language == BookLanguage.GENERIC.code || rule.language == bookLanguage.code)) {
                rulesToEnable.add(rule)
                rule.enabled = false
            }
        }
        // The badge fades in over 500 ms and starts pulsing until bookmarkAnim is cleared.
        binding.imageBadge.visibility = View.VISIBLE
        binding.imageBadge.alpha = 0f
        binding.imageBadge.animate().alpha(1f).setDuration(500L)
        animateMenuScale()

        // Runs only while the user has never changed formatting, when applyTextFormatting has left
        // the defaults. Integer division gives the midpoint font size: with a fontSize of 36, (36
        // - 25) / 2 + 25 = 30 sp before 36 sp.
        if (!formattingChanged) {
            val intermediateFontSize = (settings.fontSize - 25) / 2 + 25
            binding.textSurface.setTextSize(TypedValue.COMPLEX_UNIT_SP, intermediateFontSize.toFloat())
            delay(250L)
            binding.textSurface.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.fontSize.toFloat())
            delay(500L)
            // The line spacing steps halfway, then two thirds of the way, then fully to the
            // setting. For a multiplier of 1.6 the steps are 1.3, 1.4 and 1.6, with 250 ms between
            // them.
            binding.textSurface.setLineSpacing(0f, (settings.lineHeightMultiplier - 1f) / 2 + 1f)
            delay(250L)
            binding.textSurface.setLineSpacing(0f, (settings.lineHeightMultiplier - 1f) / 3 * 2 + 1f)
            delay(250L)
            binding.textSurface.setLineSpacing(0f, settings.lineHeightMultiplier)
            delay(500L)
            binding.textSurface.setWordSpacing(2)
            if (settings.uppercase) {
                delay(500L)
                binding.textSurface.setUppercase(settings.uppercase)
            }
        } else {
            // When the user chose their own formatting, it is already applied, so the intro only
            // jumps to the bookmarked page.
            goToBookmarkPage()
        }

        // The background starts at white so the animation below has a fixed start color.
        applyBackgroundColor(Color.WHITE)
        binding.textSurface.setKobificationEnabled(true)
        // Each collected rule comes back after 250 ms, and the text is reapplied each time. Four
        // rules take about one second.
        for (rule in rulesToEnable) {
            delay(250L)
            enableRule(rule)
            rulesStatusUpdated(false)
            Log.d("myreader", "Rule enabled: ${rule.title}")
        }

        // The user's background color is rebuilt the same way as in applyBackground and animated
        // from white over 500 ms on the text background and the root.
        val saturation = SessionState.instance.globalSettings.bgSaturation / 100f
        val backgroundColor =
            Color.HSVToColor(floatArrayOf(SessionState.instance.globalSettings.bgHue.toFloat(), saturation, 1f))
        ColorAnimations.animateBackgroundColor(binding.textSurfaceBackground, Color.WHITE, backgroundColor, 500L)
        ColorAnimations.animateBackgroundColor(binding.rootView, Color.WHITE, backgroundColor, 500L)
        applyBackground()
        // Clearing the pulse handle ends the restoreMenuScale and endMenuScale loop before the
        // badge grows and fades out.
        bookmarkAnim = null
        binding.imageBadge.animate()
            ?.alpha(0f)
            ?.scaleX(1.5f)
            ?.scaleY(1.5f)
            ?.setDuration(300L)
            ?.withEndAction { binding.imageBadge.visibility = View.GONE }
        // readerReady must be true before goToBookmarkPage, because showBookmark draws the flag
        // only then.
        readerReady = true
        goToBookmarkPage()
        if (currentBook?.isFinished == true) {
            binding.textSurface.setPage(binding.textSurface.pageList.size)
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        showReaderHints()
    }

    private fun isFormattingChanged(): Boolean {
        // The flag is kept in a preference file named after the selected user's document id. With
        // no selected user this returns false, so the defaults and the intro are used.
        val userId = SessionState.instance.licenseUser?.selectedUser?.documentId
        return if (userId != null) {
            ContentUtils.getBooleanPref(this, "userAppFlags-$userId", "formattingChanged", false)
        } else {
            false
        }
    }

    private fun showReaderHints() {
        // The read-out-loud hint shows only until a bookmark has ever been placed, and not if a
        // view with its tag is already attached.
        val bookmarkEverPlaced = ContentUtils.getBooleanPref(this, "sharedPrefs", "bookmarkEverPlaced", false)
        if (!bookmarkEverPlaced && binding.rootView.findViewWithTag<View>("readOutLoudHint") == null) {
            val title = getString(R.string.txtHintReadOutLoudTitle)
            val message = getString(R.string.txtHintReadOutLoudMessage)
            // The app language picks an animation resource; any other language gets 0.
            val animationRes = when (LocaleHelper.getLanguage(this)) {
                "sl" -> 2131820630
                "nl" -> 2131820629
                "es" -> 2131820628
                "en" -> 2131820627
                else -> 0
            }
            val dialog = PopupDialog(this, binding.rootView, "readOutLoudHint", title, message, animationRes) {}
            // After 500 ms the dialog's animation is replaced with another resource.
            Handler(Looper.getMainLooper()).postDelayed({
                dialog.setAnimationRes(2131820602)
            }, 500L)
        }

        // The remote config can switch on the word overlay at start. The tools button is then
        // marked selected to match.
        if (RemoteConfigService.isMagicFingerEnabledOnReaderStart()) {
            binding.readingAssistant.setOverlayState(true, TextStyle.LIGHT_WORD, true)
            binding.radialButtonTools.setIsButtonSelected(true)
        }
    }

    override fun onReadAgain() {
        // This path opens the dashboard with daily stats; onReadingFinished opens it without them.
        exitReader()
    }

    override fun onReadingFinished() {
        exitReader(false)
    }

    private fun exitReader(showDailyStats: Boolean = true) {
        // Runs once. Later calls, such as from onDestroy after the exit button, return here.
        if (sessionEnded) return
        sessionEnded = true

        val book = currentBook
        // The modified date is updated only when there is some reading progress, so a book opened
        // and closed at offset 0 keeps its old date.
        if ((book?.pageProgress ?: 0) > 0 && book != null) {
            book.dateModified = Timestamp.now()
        }

        // The save runs on the IO dispatcher with empty ids when the license user or selected user
        // is missing. Success and failure callbacks are empty.
        MainScope().launch(Dispatchers.IO) {
            val documentId = SessionState.instance.licenseUser?.documentId ?: ""
            val userId = SessionState.instance.licenseUser?.selectedUser?.documentId ?: ""
            FirestoreRepository.saveBook(currentBook, documentId, userId, {}, {})
        }

        val userSettings = SessionState.instance.licenseUser?.selectedUser?.settings
        // Generated rules are saved to preferences on the main thread before the global settings
        // upload starts.
        userSettings?.generatedRules?.forEach { rule ->
            RuleModel.savePreferences(applicationContext, rule)
        }

        MainScope().launch(Dispatchers.IO) {
            val documentId = SessionState.instance.licenseUser?.documentId ?: ""
            val user = SessionState.instance.selectedUser
            FirestoreRepository.saveGlobalSettings(applicationContext, userSettings, documentId, user, {}, {})
        }

        // Level and language are taken over only when a bookmark was placed in this visit. For
        // example, a book of level 3 read by a user at level 2 logs 3 and sets the user to level
        // 3. A book with no level changes nothing.
        if (bookmarkPlaced) {
            val level: Int? = currentBook?.level
            val bookLevel = currentBook?.level
            if (bookLevel != SessionState.instance.selectedUser?.readingLevel && level != null) {
                AnalyticsTracker.tracker.logIntEvent(this, "user_characteristic", "level_change", level)
                SessionState.instance.selectedUser?.readingLevel = level
            }
            updateLanguageState()
        }

        MainScope().launch(Dispatchers.IO) {
            with(LicenseDocumentCoroutine) { runWith() }
        }

        val intent = Intent(this, DashboardActivity::class.java)
        if (showDailyStats) {
            intent.putExtra("show_daily_stats", true)
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, a dashboard already in the task is brought forward and the
        // activities above it, this one included, are closed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
    }

    private fun onExitButtonClicked() {
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 0)
        // The reading overlay is switched off first, keeping its current mode.
        onReadingAssistChanged(false, binding.readingAssistant.overlayMode)
        // Before the last page, leaving first asks for a bookmark. On the last page the reader
        // exits at once without daily stats.
        if (!binding.textSurface.isLastPage()) {
            canBookmark = true
            showBookmarkPrompt()
        } else {
            exitReader(false)
        }
    }

    /**
     * The toast has no time limit and uses the buddy color. It is tagged "BOOKMARK", so its
     * primary action ends in onPrimaryAction's exit branch.
     */
    private fun showBookmarkPrompt() {
        val title = getString(2131886686)
        TopToast(this, this, binding.rootView, title, binding.pageControls, "BOOKMARK")
            .also { bookmarkPopup = it }
            .setType(TopToast.Type2.BOOKMARK)
        bookmarkPopup?.setBackgroundColor(bookmarkColor)
        bookmarkPopup?.setDuration(TopToast.Duration.INFINITE)
        bookmarkPopup?.show()

        binding.animationOverlay.setAnimation(2131820581)
        binding.animationOverlay.addAnimatorUpdateListener { }
        // A repeat count of -1 loops the Lottie hint animation until handleTapAt pauses and fades
        // it.
        binding.animationOverlay.repeatCount = -1
        binding.animationOverlay.speed = 1f
        binding.animationOverlay.playAnimation()
        AnimationUtil.fadeIn(binding.animationOverlay, 150L)
    }

    private fun handleBackgroundMotion(event: MotionEvent?) {

        // Lifting the finger off the text stops listening, but only with speech recognition
        // enabled.
        if (!speechEnabled) return

        if (event?.action == MotionEvent.ACTION_UP) {
            SpeechModule.recognizer.stop()
        }
    }

    override fun onTextTouched(event: MotionEvent?) {
        // Text touches move the overlay only while it is enabled; otherwise this does nothing.
        if (binding.readingAssistant.isOverlayEnabled()) {
            binding.readingAssistant.handleTouch(event, binding.textSurface)
            handleBackgroundMotion(event)
        }

    }

    private fun showNextPage() {
        binding.textSurface.nextPage()
        if (speechEnabled) {
            binding.textSurface.updateSpeechHighlight()
        }
        // The progress bar is not flashed by page changes before the first pagination has
        // finished.
        if (paginationDone) {
            restartTimer()
        }

    }

    private fun showPreviousPage() {
        binding.textSurface.previousPage()
        if (speechEnabled) binding.textSurface.updateSpeechHighlight()
        if (paginationDone) this.restartTimer()
    }

    private fun restartTimer() {
        // The previous countdown is stopped, so the bar hides two seconds after the last page
        // turn, not the first.
        countdown?.stop()
        if (binding.pagesProgressBar.visibility == View.INVISIBLE) {
            AnimationUtil.fadeIn(binding.pagesProgressBar, 150L)
        }
        // Counts 2000 ms with 1000 ms ticks; ticks do nothing and the end fades the bar out.
        countdown = object : CancellableCountDown(2000L, 1000L) {
            override fun onCountdownFinished() {
                hidePagesProgress()
            }

            override fun onCountdownTick(pCountdown: Long) {
            }
        }
        countdown?.start()
    }

    private fun hidePagesProgress() {
        AnimationUtil.fadeOut(binding.pagesProgressBar, 150L, View.INVISIBLE)
    }

    override fun onSpeechServiceReady() {
        Log.d("myreader", "Speech service init SUCCESS")
    }

    override fun onSpeechServiceInitFailed(errorCode: Int) {
        Log.d("myreader", "Speech service init FAILED")
        // Kept for showTtsWarning, which reacts to the value -2.
        speechInitErrorCode = errorCode
    }

    override fun onTtsUnavailable() {
        showTtsWarning()
    }

    private fun showTtsWarning() {
        // The warning is built on the UI thread because it creates and shows views.
        runOnUiThread {
            // For Slovenian books a connection warning is shown unless one is already open or the
            // child dismissed it before. Showing it ends the method.
            if (ttsPopup == null && !ttsUnavailable) {
                if (currentBook?.language?.language == "sl") {
                    val message = getString(2131886809)
                    TopToast(this, this, binding.rootView, message, binding.pageControls, "NO_CONNECTION")
                        .also { ttsPopup = it }
                        .setType(TopToast.Type2.WARNING)
                    ttsPopup?.setDuration(TopToast.Duration.INFINITE)
                    ttsPopup?.show()
                    return@runOnUiThread
                }
            }
            // For other languages the unsupported warning appears when the init error was -2. This
            // branch does not check for an open popup, so each call that reaches it shows a new
            // one.
            if (speechInitErrorCode == -2) {
                if (currentBook?.language?.language != "sl") {
                    val message = getString(R.string.txtReaderTTSUnsupported)
                    TopToast(this, this, binding.rootView, message, binding.pageControls, "NO_CONNECTION")
                        .also { ttsPopup = it }
                        .setType(TopToast.Type2.WARNING)
                    ttsPopup?.setDuration(TopToast.Duration.INFINITE)
                    ttsPopup?.show()
                }
            }
        }
    }

    override fun onSecondaryAction(tag: String) {
        // The secondary action on a "NO_CONNECTION" toast forgets the popup and suppresses further
        // Slovenian connection warnings.
        if (tag == "NO_CONNECTION") {
            ttsPopup = null
            ttsUnavailable = true
        }
    }

    override fun onPrimaryAction(tag: String) {
        // Every other tag, such as "BOOKMARK", makes the primary action leave the reader without
        // daily stats.
        if (tag == "NO_CONNECTION") {
            ttsPopup?.dismiss()
            ttsPopup = null
        } else {
            AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 8)
            exitReader(false)
        }
    }

    private fun saveFormattingChange(changed: Boolean) {
        // Without a selected user nothing is stored. Once true, applyTextFormatting uses the
        // stored settings and the intro skips its size and spacing steps.
        val userId = SessionState.instance.licenseUser?.selectedUser?.documentId
        if (userId != null) {
            ContentUtils.putBooleanPref(this, "userAppFlags-$userId", "formattingChanged", changed)
        }
    }

    override fun onWordDoubleTapped(word: String, x: Float, y: Float) {
        Log.d("myreader", "Double tapped on word: $word")

        // An empty word does nothing. In bookmark mode a double tap places the bookmark like a
        // single tap.
        if (word == "") return

        if (!canBookmark) {
            SpeechModule.speak(word, this)
            binding.readingAssistant.startOverlay(x.toInt(), y.toInt(), binding.textSurface)

            AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 18)
            AnalyticsTracker.tracker.logIntEvent(this, "tts_char_count", "reader_screen", word.length)

            // Warns when the music stream volume is under a tenth of its maximum. With a maximum
            // of 15 the threshold is 1.5, so volumes 0 and 1 warn. The toast reuses the
            // "NO_CONNECTION" tag, so its actions behave like those of the connection warning.
            val manager = audioManager
            if (manager != null &&
                manager.getStreamVolume(AudioManager.STREAM_MUSIC) <
                manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.1f
            ) {
                Log.d("myreader", "Volume is set below 10%")
                val msg = getString(R.string.txtLowVolumeTTS)
                val toast = TopToast(
                    this,
                    this,
                    binding.rootView,
                    msg,
                    binding.pageControls,
                    "NO_CONNECTION"
                )
                toast.setType(TopToast.Type2.WARNING)
                toast.setDuration(TopToast.Duration.SHORT)
                toast.show()
            }
        } else {
            this.handleTapAt(x, y)
        }

    }

    override fun onSingleTap(x: Float, y: Float) {
        // Single taps matter only in bookmark mode, since handleTapAt returns at once otherwise.
        handleTapAt(x, y)
    }

    override fun onTitleChosen(tag: String) {
        // Choosing any sheet title closes the radial menu first.
        this.finishRadialDismiss()
        Log.d("myreader", "Drag cancelled dialog tag: $tag")
        when (tag) {
            "book_rate_share_fragment" -> {
                // Nothing to track for the rating dialog
            }
            "reading_end_fragment" -> {
                // The reading end dialog starts a new session for the same book, since
                // onBookmarkPlaced and finishBook stopped the old one.
                session?.startSession(currentBook)
            }
            "typography_fragment" -> {
                if (!firstTime) {
                    AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 1)
                    firstTime = true
                }
            }
            "tools_fragment" -> {
                // The tools event records the overlay state: code 10 when off, 11, 12 or 13 for
                // the light word, light line and dark square modes. Other modes log nothing.
                if (binding.readingAssistant.isOverlayEnabled()) {
                    when (binding.readingAssistant.overlayMode) {
                        TextStyle.LIGHT_WORD -> AnalyticsTracker.tracker.logIntEvent(
                            this,
                            "user_flow",
                            "reader_screen",
                            11
                        )
                        TextStyle.LIGHT_LINE -> AnalyticsTracker.tracker.logIntEvent(
                            this,
                            "user_flow",
                            "reader_screen",
                            12
                        )
                        TextStyle.DARK_SQUARE -> AnalyticsTracker.tracker.logIntEvent(
                            this,
                            "user_flow",
                            "reader_screen",
                            13
                        )
                        else -> {}
                    }
                } else {
                    AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 10)
                }
            }
        }
    }

    override fun onTitleCleared(tag: String) {
        // Any dismissed sheet turns all radial buttons off.
        clearRadialSelection()
        Log.d("myreader", "Dismissed dialog tag: $tag")
        // Dismissing the rating dialog continues the finish flow that finishBook paused: the end
        // dialog, a review request and, for generated books not blocked from reading, billing
        // after 500 ms.
        if (tag == "book_rate_share_fragment") {
            showReadingEndDialog()
            requestReview()
            if (currentBook?.bookSource == BookType.GENERATED && !PurchaseStatus.instance.isReadingBlocked()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    this.onBillingRequested()
                }, 500L)
            }
        }
    }

    private fun onBillingRequested() {
        // Checked again because the request is posted 500 ms after the first check. The read count
        // defaults to 1 when there is no book.
        if (!PurchaseStatus.instance.isReadingBlocked()) {
            val intent = Intent(applicationContext, BillingActivityNew::class.java)
            intent.putExtra("openedFromScreen", "reader")
            intent.putExtra("reading_run", currentBook?.readCount ?: 1)
            startActivity(intent)
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
        }
    }

    private fun requestReview() {
        // Once the review flow returns, non-generated books get the share prompt, and only the
        // first time ever, as the preference records it.
        AppUtils.requestReview(this) { resultCode: Int ->
            if (currentBook?.bookSource != BookType.GENERATED) {
                Log.d("mydebug", "The review dialog call resulted with the code $resultCode")
                if (!ContentUtils.getBooleanPref(this, "sharedPrefs", "sharePopupShown", false)) {
                    showSharePrompt()
                    ContentUtils.putBooleanPref(this, "sharedPrefs", "sharePopupShown", true)
                }
            }
        }
    }

    private fun showSharePrompt() {
        val dialog = SharePromptDialog.Companion.newInstance()
        dialog.show(supportFragmentManager, dialog.tag)
    }

    private fun showReadingEndDialog() {
        // Totals cover all sessions of the selected user, not just this book. Each session is
        // rounded to whole minutes before summing: sessions of 90 s and 100 s give 2 + 2 = 4
        // minutes.
        val sessions: List<Session> = (SessionState.instance.selectedUser?.sessions ?: ArrayList<Any>()).filterIsInstance<Session>()
        var totalMinutes = 0f
        var totalWords = 0
        for (readingSession in sessions) {
            totalWords += readingSession.wordsRead
            totalMinutes += (readingSession.sessionLength / 60f).roundToInt().toFloat()
        }
        val dialog = ReadingEndFragment.FACTORY.create(this, totalMinutes.roundToInt(), totalWords)
        // Any reading end dialog already attached under the same key is dismissed before the new
        // one is shown.
        val existing = supportFragmentManager.findFragmentByTag(dialog.resultKey) as? ReadingEndFragment
        existing?.dismiss()
        dialog.listener = this
        dialog.show(supportFragmentManager, dialog.resultKey)
        // Showing the end dialog ends bookmark mode and removes the bookmark prompt.
        canBookmark = false
        bookmarkPopup?.dismiss()
    }

    override fun restart() {
        // Forgets the recognizer's words and clears the highlight and the debug text.
        SpeechModule.recognizer.clearWords()
        binding.textSurface.updateSpeechHighlight()
        binding.txtDebug.text = ""
    }

    override fun onOverlayShown() {
        // Only the dark square mode darkens the screen. Other modes remove the dark layer at once
        // without animation.
        if (binding.readingAssistant.overlayMode == TextStyle.DARK_SQUARE) {
            darkOverlayActive = true
            showDarkOverlay()
        } else {
            darkOverlayActive = false
            this.hideDarkOverlay(false)
        }
    }

    override fun onOverlayHidden() {
        darkOverlayActive = false
        hideDarkOverlay(true)
    }

    override fun onReadingAssistChanged(enabled: Boolean, mode: TextStyle?) {
        if (enabled) {
            // The mode is stored only when enabling. A null mode is stored as the light word mode.
            SessionState.instance.globalSettings.readingAssistMode = mode ?: TextStyle.LIGHT_WORD
            if (mode == TextStyle.DARK_SQUARE) {
                // The dark square can be sized from 100 dp up to the full width of the text view.
                val squareSize = UiUtils.dpToPx(100f, this)
                val textWidth = binding.textSurface.width.toFloat()
                binding.readingAssistant.setSizeRange(squareSize, textWidth)
            }
        }
        binding.readingAssistant.setOverlayState(enabled, mode, false)
        binding.radialButtonTools.setIsButtonSelected(enabled)

        // A synthetic touch places the overlay on the text
        val event = MotionEvent.obtain(
            SystemClock.uptimeMillis(), 100 + SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
            10f, 10f, 0
        )
        binding.textSurface.dispatchTouchEvent(event)
        binding.readingAssistant.setTouchLineLocked(false)
    }

    fun onOverlayScaleChanged(scale: Float) {
        binding.readingAssistant.scaleOverlayWidth(scale)
    }

    fun onTouchOffsetChanged(multiplier: Float) {
        binding.readingAssistant.setTouchOffsetMultiplier(multiplier)
    }

    private fun showDarkOverlay() {
        binding.darkOverlay.setBackgroundColor(Color.BLACK)
        // The screen darkens to 85% over 500 ms, and then the exit and info icons and the arrows
        // switch to light tints.
        binding.darkOverlay.animate()
            .alpha(0.85f)
            .setDuration(500L)
            .withEndAction {
                binding.exitButton.imageTintList = ColorStateList.valueOf(Color.WHITE)
                binding.pageInfoButton.imageTintList = ColorStateList.valueOf(Color.WHITE)
                updateFormattingTints()
            }
    }

    private fun hideDarkOverlay(animate: Boolean) {
        // Does nothing when the dark layer is already transparent. Null tints give the icons back
        // their default colors.
        if (binding.darkOverlay.alpha > 0f) {
            binding.darkOverlay.setBackgroundColor(Color.BLACK)
            if (animate) {
                binding.darkOverlay.animate().alpha(0f).setDuration(500L)
            } else {
                binding.darkOverlay.alpha = 0f
            }
            binding.exitButton.imageTintList = null
            binding.pageInfoButton.imageTintList = null
            updateFormattingTints()
        }
    }

    private fun updateFormattingTints() {
        // Over the dark layer the arrows are light and turn grey at the ends. Without it they are
        // grey and fade at the ends, so the arrow that cannot turn is always muted.
        if (darkOverlayActive) {
            binding.imageLeft.imageTintList = ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    if (binding.textSurface.isFirstPage()) R.color.colorGrayDark else R.color.whiteTranslucent20P,
                    null
                )
            )
            binding.imageRight.imageTintList = ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    if (binding.textSurface.isLastPage()) R.color.colorGrayDark else R.color.whiteTranslucent20P,
                    null
                )
            )
        } else {
            binding.imageLeft.imageTintList = ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    if (binding.textSurface.isFirstPage()) R.color.blackTranslucent10P else R.color.bgColorGray,
                    null
                )
            )
            binding.imageRight.imageTintList = ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    if (binding.textSurface.isLastPage()) R.color.blackTranslucent10P else R.color.bgColorGray,
                    null
                )
            )
        }

        // The bar runs from page 0 to the last index. With 5 pages the maximum is 4 and page index
        // 4 fills it.
        binding.pagesProgressBar.setMax((binding.textSurface.pageList.size - 1).toFloat())
        binding.pagesProgressBar.setProgress(binding.textSurface.pageIndex.toFloat())
    }

    override fun onPageChanged(pageIndex: Int) {
        // The tap-tap hint shows on every page change until the callback passed to PopupDialog
        // stores it as shown, and not while a view with its tag is attached.
        val ttsHintShown = ContentUtils.getBooleanPref(this, "sharedPrefs", "wasTTSHingPopupShown", false)
        if (!ttsHintShown) {
            val animationRes = when (LocaleHelper.getLanguage(this)) {
                "sl" -> 2131820598
                "nl" -> 2131820597
                "es" -> 2131820596
                "en" -> 2131820595
                else -> 0
            }
            if (binding.rootView.findViewWithTag<View>("tapTapDialogTag") == null) {
                val title = getString(R.string.txtHintTTSTitle)
                val message = getString(R.string.txtHintTTSMessage)
                PopupDialog(this, binding.rootView, "tapTapDialogTag", title, message, animationRes) {
                    ContentUtils.putBooleanPref(this, "sharedPrefs", "wasTTSHingPopupShown", true)
                }.setAnimationDrawable(AppCompatResources.getDrawable(this, 2131231148))
            }
        }

        // Reaching the last page shows the finish overlay and hides the settings button. Leaving
        // it hides the overlay quickly and brings the button back.
        if (binding.textSurface.isLastPage()) {
            AnimationUtil.fadeIn(binding.finishedBookOverlay, 500L)
            AnimationUtil.fadeOut(binding.mainSettingsButton, 150L, View.INVISIBLE)
        } else if (binding.finishedBookOverlay.visibility != View.GONE) {
            AnimationUtil.fadeOut(binding.finishedBookOverlay, 20L, View.GONE)
            AnimationUtil.fadeIn(binding.mainSettingsButton, 150L)
        }
        updateFormattingTints()
        // The overlay rectangle is reset for the new page's text.
        if (binding.readingAssistant.isOverlayEnabled()) {
            binding.readingAssistant.resetOverlayRect()
        }
        // The flag is redrawn or removed for the new page.
        showBookmark()
    }

    override fun onPaginationFinished() {
        if (!paginationDone) {
            if (currentBook != null) {
                // A book counts as finished when its stored progress is within 50 characters of
                // the end. With 10,000 characters, a progress of 9,960 is above 9,950 and shows
                // Read again. A text of 50 characters or fewer never counts as finished.
                finishedMarked = if (currentBook!!.text!!.length > 50) {
                    currentBook!!.pageProgress > binding.textSurface.allTextLength - 50
                } else {
                    false
                }
            }
            if (finishedMarked) {
                binding.finishBookButton.visibility = View.INVISIBLE
                binding.readAgainButton.visibility = View.VISIBLE
            } else {
                binding.finishBookButton.visibility = View.VISIBLE
                binding.readAgainButton.visibility = View.INVISIBLE
            }
            paginationDone = true
        } else {
            // Later paginations, such as after a font size change, move the flag and refresh the
            // arrows and the bar.
            showBookmark()
            updateFormattingTints()
        }
    }

    private fun goToBookmarkPage() {
        // Returns the bookmark's page in x and its offset on that page in y. An x outside the page
        // list leaves the page unchanged.
        val location = binding.textSurface.getBookmarkLocation(currentBook?.pageProgress ?: 0)
        val page = location.x
        if (page >= 0 && page < binding.textSurface.pageList.size) {
            binding.textSurface.setPage(location.x)
            if (speechEnabled) {
                binding.textSurface.updateSpeechHighlight()
            }
        }
        // From loadBook this draws no flag, because readerReady is still false; only the page jump
        // happens.
        showBookmark()
        updateFormattingTints()
    }

    private fun showBookmark() {
        // Nothing is drawn while the bookmark prompt animation plays.
        if (!binding.animationOverlay.isAnimating && readerReady) {
            // A pageProgress below 1 means no bookmark, so no flag is drawn.
            if ((currentBook?.pageProgress ?: 0) < 1) return

            val location = binding.textSurface.getBookmarkLocation(currentBook?.pageProgress ?: 1)
            Log.d("myreader", "Location: $location")
            if (binding.textSurface.pageIndex == location.x) {
                // placeBookmarkAt widens the offset in the book text for the word spacing. The
                // bookmark is placed 150 ms later so the text layout for the new page is ready
                // first. placeBookmarkAt catches any exception if the layout is still absent.
                Handler(mainLooper).postDelayed({ placeBookmarkAt(location.y) }, 150L)
            } else {
                removeBookmarkView()
            }
        }
    }

    private fun removeBookmarkView() {
        // Detaches the flag from its parent and forgets it. When there is no flag this does
        // nothing.
        if (bookmarkView != null) {
            (bookmarkView?.parent as ViewGroup).removeView(bookmarkView)
            bookmarkView = null
        }
    }

    private fun placeBookmarkAt(pageOffset: Int) {
        try {
            removeBookmarkView()
            val settings = SessionState.instance.globalSettings
            val displayOffset: Int
            if (settings.wordSpacing > 1 && binding.textSurface.text.length > pageOffset) {
                // Account for the extra spaces added by the word spacing: in the page's book text
                // each run of wordSpacing + 1 shown spaces is one space.
                val prefix = binding.textSurface.text.toString().replace(" ".repeat(settings.wordSpacing + 1), " ").take(pageOffset)
                // Worked example with a wordSpacing of 2: the book text "a b c" is shown as "a   b
                // c". A pageOffset of 4 ('c') gives the prefix "a b " with 2 spaces, so the result
                // is 2 × 2 + 4 = 8, which is 'c' in the shown text.
                val spaces = Regex(" ").findAll(prefix).count()
                // This is the display-side counterpart of the adjustment in handleTapAt: each of
                // those spaces is shown wordSpacing spaces wider. The result is floored at 0.
                displayOffset = maxOf(spaces * settings.wordSpacing + pageOffset, 0)
            } else {
                displayOffset = pageOffset
            }

            // The flag is 100 dp wide and 70 dp tall. It is placed at the offset's x and moved up
            // by two thirds of its height from the line baseline plus the text view's top.
            val flagHeight = UiUtils.dpToPx(70f, this).toInt()
            val flagWidth = UiUtils.dpToPx(100f, this).toInt()
            // The line is found from the offset on the current page, while the x comes from the
            // layout for the same shown offset.
            val line = binding.textSurface.getLineForPageOffset(displayOffset)
            val baseline = binding.textSurface.layout.getLineBaseline(line).toFloat() + binding.textSurface.top
            val horizontal = binding.textSurface.layout.getPrimaryHorizontal(displayOffset)
            val position = PointF(horizontal, baseline)

            val flag = BookmarkView(this)
            bookmarkView = flag
            flag.setFlagColor(bookmarkColor)
            binding.bookmarkContainer.addView(bookmarkView)
            val params = bookmarkView?.layoutParams
            params?.width = flagWidth
            params?.height = flagHeight
            bookmarkView?.layoutParams = params
            Log.d(
                "myreader",
                "The bookmark was placed at offset $pageOffset on current page, which is on line $line"
            )
            bookmarkView?.x = position.x
            bookmarkView?.y = position.y - flagHeight * 2 / 3
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleTapAt(x: Float, y: Float) {
        try {
            // Only in bookmark mode. Any failure while measuring or placing is printed and leaves
            // the stored progress unchanged.
            if (!canBookmark) return

            removeBookmarkView()
            Log.d("myreader", "Single tap at x: \u02d8$x ; $y")
            val flagHeight = UiUtils.dpToPx(70f, this).toInt()
            val flagWidth = UiUtils.dpToPx(100f, this).toInt()
            // The tapped line comes from y, the character offset from x on that line, and the flag
            // snaps to the start of the word found from the character before the tap.
            val line = binding.textSurface.layout.getLineForVertical(y.toInt())
            val baseline = binding.textSurface.layout.getLineBaseline(line).toFloat() + binding.textSurface.top
            val tapOffset = binding.textSurface.layout.getOffsetForHorizontal(line.coerceAtLeast(0), x)
            var wordOffset = WordExtractor.findWordStart(binding.textSurface.text.toString(), tapOffset - 1, false)
            val horizontal = binding.textSurface.layout.getPrimaryHorizontal(wordOffset)
            val position = PointF(horizontal, baseline)
            Log.d(
                "myreader",
                "The bookmark was placed at offset $wordOffset on current page, which is on line $line"
            )

            val flag = BookmarkView(this)
            bookmarkView = flag
            flag.setFlagColor(bookmarkColor)
            binding.bookmarkContainer.addView(bookmarkView)
            val params = bookmarkView?.layoutParams
            params?.width = flagWidth
            params?.height = flagHeight
            bookmarkView?.layoutParams = params
            bookmarkView?.x = position.x
            bookmarkView?.y = position.y - flagHeight * 2 / 3

            val settings = SessionState.instance.globalSettings
            if (settings.wordSpacing > 1 && binding.textSurface.text.length > wordOffset) {
                // Remove the extra spaces added by the word spacing
                val prefix = binding.textSurface.text.subSequence(0, wordOffset).toString()
                val spaces = Regex(" ").findAll(prefix).count()
                // Worked example with a wordSpacing of 2: a tap on 'c' in "a   b   c" gives
                // wordOffset 8. The prefix has 6 spaces, 6 - 6 / 3 = 4 extra, so the offset
                // becomes 4, which is 'c' in the book text "a b c".
                wordOffset = maxOf(wordOffset - (spaces - spaces / (settings.wordSpacing + 1)), 0)
            }

            val bookText = currentBook?.text
            // Words read are counted between the old stored progress and the new global offset.
            // Without book text the count is null and 0 is logged.
            val wordsRead: Int? = if (bookText != null) {
                WordExtractor.countWords(
                    bookText,
                    currentBook?.pageProgress ?: 0,
                    binding.textSurface.toGlobalOffset(wordOffset)
                )
            } else {
                null
            }

            AnalyticsTracker.tracker.logIntEvent(this, "user_action", "words_read", wordsRead ?: 0)
            AnalyticsTracker.tracker.logStringEvent(this, "user_action", "bookmark_placed", "bookmark_placed")
            AnalyticsTracker.tracker.setUserProperty2(this, "activated_user", "activated_user")
            ContentUtils.putBooleanPref(this, "sharedPrefs", "bookmark_added", true)
            ContentUtils.putBooleanPref(this, "sharedPrefs", "bookmarkEverPlaced", true)
            AnalyticsTracker.tracker.subscribeUser(this, MailerLiteUser(this))

            // The bookmark is stored as a global offset into the book text.
            currentBook?.setPageProgress(binding.textSurface.toGlobalOffset(wordOffset))
            bookmarkPlaced = true
            // The prompt toast switches to its placed state, and the hint animation stops and
            // fades.
            bookmarkPopup?.setType(TopToast.Type2.BOOKMARK_PLACED)
            binding.animationOverlay.pauseAnimation()
            AnimationUtil.fadeOut(binding.animationOverlay, 150L, View.INVISIBLE)
            // The end dialog opens only after the flag's 150 ms scale animation finishes.
            bookmarkView?.animate()
                ?.scaleX(1f)
                ?.scaleY(1f)
                ?.setDuration(150L)
                ?.withEndAction { onBookmarkPlaced(wordsRead) }

            // Books found in the online library log code 18; other books log code 20.
            if (OnlineLibrary2.containsBook(currentBook?.title, currentBook?.language?.language)) {
                AnalyticsTracker.tracker.logIntEvent(this, "user_action", "guided_reading", 18)
            } else {
                AnalyticsTracker.tracker.logIntEvent(this, "user_action", "guided_reading", 20)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onBookmarkPlaced(wordsDiff: Int?) {
        // Reading minutes are taken after pausing and before the session is stopped.
        session?.pauseSession()
        val bundle = Bundle()
        bundle.putInt("words_diff", wordsDiff ?: 0)
        bundle.putInt("reading_run", currentBook?.readCount ?: 0)
        bundle.putFloat("session_length", session?.readingMinutesExact ?: 0f)
        bundle.putString("book_language", currentBook?.language?.language ?: "")
        bundle.putString("book_title", currentBook?.title ?: "")
        bundle.putString("book_author", currentBook?.author ?: "")
        bundle.putInt("book_length", currentBook?.wordCount ?: 0)
        bundle.putInt("book_level", currentBook?.level ?: 0)
        bundle.putBoolean(
            "is_suggested",
            OnlineLibrary2.containsBook(currentBook?.title, currentBook?.language?.language)
        )
        AnalyticsTracker.tracker.logEvent2(this, "bookmark_placed", bundle)
        AnalyticsTracker.tracker.setUserProperty2(this, "bookmark_used", "bookmark_used")
        session?.stopSession()
        // The end dialog also ends bookmark mode.
        showReadingEndDialog()
    }

    private fun finishBook() {
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 16)
        AnalyticsTracker.tracker.logStringEvent(this, "user_action", "book_finished", "book_finished")
        AnalyticsTracker.tracker.setUserProperty2(this, "activated_user", "activated_user")
        ContentUtils.putBooleanPref(this, "sharedPrefs", "bookmarkEverPlaced", true)
        ContentUtils.putBooleanPref(this, "sharedPrefs", "book_finished", true)
        AnalyticsTracker.tracker.subscribeUser(this, MailerLiteUser(this))

        if (OnlineLibrary2.containsBook(currentBook?.title, currentBook?.language?.language)) {
            AnalyticsTracker.tracker.logIntEvent(this, "user_action", "guided_reading", 19)
        } else {
            AnalyticsTracker.tracker.logIntEvent(this, "user_action", "guided_reading", 21)
        }
        Log.d("myreader", "Finish book button pressed")
        currentBook?.isFinished = true
        // The progress is set to the full text length, so the flag and the finished check treat
        // the book as fully read.
        currentBook?.setPageProgress(binding.textSurface.allTextLength)
        finishedMarked = true
        // The session is paused before its exact minutes are read into the event.
        session?.pauseSession()

        val bookText = currentBook?.text
        // Words are counted from the old bookmark, but setPageProgress above has already moved it.
        // The count therefore depends on what setPageProgress does.
        val wordsDiff: Int? = if (bookText != null) {
            WordExtractor.countWords(
                bookText,
                currentBook?.pageProgress ?: 0,
                currentBook?.text?.length ?: 0
            )
        } else {
            null
        }

        val bundle = Bundle()
        bundle.putString("book_title", currentBook?.title ?: "")
        bundle.putString("book_author", currentBook?.author ?: "")
        bundle.putInt("book_length", currentBook?.wordCount ?: 0)
        bundle.putInt("reading_run", currentBook?.readCount ?: 0)
        bundle.putInt("book_level", currentBook?.level ?: 0)
        bundle.putFloat("session_length", session?.readingMinutesExact ?: 0f)
        bundle.putString("book_language", currentBook?.language?.language ?: "")
        bundle.putInt("words_diff", wordsDiff ?: 0)
        bundle.putBoolean(
            "is_suggested",
            OnlineLibrary2.containsBook(currentBook?.title, currentBook?.language?.language)
        )
        AnalyticsTracker.tracker.logEvent2(this, "book_finished", bundle)
        session?.stopSession()

        // The finished book is uploaded on the IO dispatcher with this book's sessions, using
        // empty ids when users are missing.
        MainScope().launch(Dispatchers.IO) {
            val documentId = SessionState.instance.licenseUser?.documentId ?: ""
            val userId = SessionState.instance.selectedUser?.documentId ?: ""
            @Suppress("UNCHECKED_CAST")
            val sessions = (SessionState.instance.selectedUser?.getSessionsForBook(currentBook) ?: ArrayList<Session>()) as ArrayList<Session>
            FirestoreRepository.saveFinishedBook(currentBook, documentId, userId, sessions, AddFinishedBookAction, {})
        }

        // The buttons switch at once so Read again is offered.
        binding.finishBookButton.visibility = View.INVISIBLE
        binding.readAgainButton.visibility = View.VISIBLE
        updateLanguageState()

        // Generated books that have no rating yet first get the rating dialog. The end dialog and
        // billing then follow from onTitleCleared.
        if (currentBook?.bookSource == BookType.GENERATED) {
            if (currentBook?.rating == null || currentBook?.rating == "") {
                val dialog = BookRateShareFragment.FACTORY.create(currentBook)
                dialog.listener = this
                dialog.show(supportFragmentManager, "book_rate_share_fragment")
                return
            }
        }

        // Here billing is requested after 500 ms for any book source while reading is not blocked.
        // The rating path only requests it for generated books.
        showReadingEndDialog()
        requestReview()
        if (!PurchaseStatus.instance.isReadingBlocked()) {
            Handler(Looper.getMainLooper()).postDelayed({
                this.onBillingRequested()
            }, 500L)
        }
    }

    private fun readAgain() {
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "reader_screen", 17)
        // The book goes back to unfinished and the first page, and the change is saved in the
        // background.
        currentBook?.markUnfinished()
        binding.textSurface.setPage(0)
        if (speechEnabled) {
            binding.textSurface.updateSpeechHighlight()
        }
        finishedMarked = false

        MainScope().launch(Dispatchers.IO) {
            val documentId = SessionState.instance.licenseUser?.documentId ?: ""
            val userId = SessionState.instance.licenseUser?.selectedUser?.documentId ?: ""
            FirestoreRepository.saveBook(currentBook, documentId, userId, {}, {})
        }

        // The buttons switch back so Finish is offered again.
        binding.finishBookButton.visibility = View.VISIBLE
        binding.readAgainButton.visibility = View.INVISIBLE
    }

    private fun applyTextFormatting() {
        val settings = SessionState.instance.globalSettings
        val formattingChanged = isFormattingChanged()
        val fonts = UiUtils.createFontList(this)
        // Without user formatting the text starts at font 2, lowercase, 25 sp, spacing 1 and word
        // spacing 1. These are the values the intro steps away from.
        if (!formattingChanged) {
            binding.textSurface.typeface = (fonts[2] as FontSpec).loadTypeface(this)
            binding.textSurface.setUppercase(false)
            binding.textSurface.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
            binding.textSurface.setLineSpacing(0f, 1f)
            binding.textSurface.setWordSpacing(1)
        } else {
            var fontIndex = 0
            val selectedFontIndex = settings.selectedFontIndex
            // A stored font index above the list size falls back to font 0.
            if (selectedFontIndex <= fonts.size) {
                fontIndex = selectedFontIndex
            }
            binding.textSurface.typeface = (fonts[fontIndex] as FontSpec).loadTypeface(this)
            binding.textSurface.setUppercase(settings.uppercase)
            binding.textSurface.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.fontSize.toFloat())
            binding.textSurface.setLineSpacing(0f, settings.lineHeightMultiplier)
            binding.textSurface.setWordSpacing(settings.wordSpacing)
        }
    }

    private fun measureTextSurface() {
        val metrics = DisplayMetrics()

        // From Android R the activity's display gives the real metrics; older versions use the
        // window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.display?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(metrics)
        }

        val screenWidth = metrics.widthPixels
        // The usable width, the screen width minus the view's side padding, is passed to the image
        // getter so images are sized to the text.
        val width = screenWidth - binding.textSurface.paddingLeft - binding.textSurface.paddingRight

        val text = if (debugFlag) {
            loadSampleHtml()
        } else {
            currentBook?.text
        }

        // In debug mode the speech locale is Slovenian, to match the sample text.
        if (debugFlag) {
            SpeechModule.setLocale(Locale("sl"))
        }

        // Without text the reader is left and nothing is paginated.
        if (text == null) {
            Log.e("myreader", "No text when initializing the reader")
            this.exitReader()
            return
        }

        binding.textSurface.setTextLanguage(LanguageParser.parseLanguage(currentBook?.language?.language))

            // The HTML is parsed in compact mode, with images and extra tags handled by the two
            // proxies.
            binding.textSurface.text = Html.fromHtml(
                text,
                Html.FROM_HTML_MODE_COMPACT,
                ImageGetterProxy(this, binding.textSurface, width),
                TagHandlerProxy(this)
            )

        // Formatting is applied after the text is set, and each setter there can trigger
        // pagination.
        applyTextFormatting()
    }

    internal fun loadBook() {
        // The text must be set before goToBookmarkPage can look up pages.
        measureTextSurface()
        goToBookmarkPage()
    }

    private fun loadSampleHtml(): String {
        return ContentUtils.readTextResource(this, "sample_html", true)
    }

    override fun onWordResult(sampleWord: String, recognizedWord: String) {
        // The default handler runs first, even when speech recognition is off here.
        SpeechRecognition.RecognitionListener.RecognitionListenerDefaults.defaultOnWordResult(this, sampleWord, recognizedWord)

        if (!speechEnabled) return
        // A match is only logged. Either way the highlight is refreshed and the debug text shows
        // both words.
        if (sampleWord == recognizedWord) Log.d("myreader", "Word recognition MATCH")

        binding.textSurface.updateSpeechHighlight()

        val debugMsg = "Last speech result -> sample word: $sampleWord ; " +
                "recognized word: $recognizedWord ; match = ${sampleWord == recognizedWord}"

        binding.txtDebug.text = debugMsg
    }

    override fun nextPage() {
        // Only sudo users can turn pages from this callback.
        if (AppUtils.isSudoUser(this)) {
            showNextPage()
        }
    }

    override fun setSpeed(speed: Float) {
        // Passes the chosen rate straight to the speech module.
        SpeechModule.setSpeechRate(speed)
    }

    override fun onConnected(connectionEventArgs: ConnectionEventArgs) {
        SpeechRecognition.RecognitionListener.RecognitionListenerDefaults.defaultOnConnected(this, connectionEventArgs)
    }

    override fun onDisconnected(connectionEventArgs: ConnectionEventArgs) {
        SpeechRecognition.RecognitionListener.RecognitionListenerDefaults.defaultOnDisconnected(this, connectionEventArgs)
    }

    override fun onMessage(connectionMessageEventArgs: ConnectionMessageEventArgs) {
        SpeechRecognition.RecognitionListener.RecognitionListenerDefaults.defaultOnMessage(this, connectionMessageEventArgs)
    }

    override fun toggleSpeech() {
        // Toggles only the visibility of the debug text view.
        debugInfoShown = !debugInfoShown
        if (debugInfoShown) {
            binding.txtDebug.visibility = View.VISIBLE
        } else {
            binding.txtDebug.visibility = View.INVISIBLE
        }
    }

    private fun bindWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        // Margins change only once, on the first insets with a top cutout taller than 0. The page
        // controls keep their start, end and bottom margins, and the top margin becomes the cutout
        // height.
        if (!insetsApplied) {
            val cutout: DisplayCutout? = insets.displayCutout
            val cutoutHeight = cutout?.boundingRectTop?.height() ?: 0

            if (cutoutHeight > 0) {
                val lps: ConstraintLayout.LayoutParams = binding.pageControls.layoutParams as ConstraintLayout.LayoutParams
                val start = (binding.pageControls.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                val end = (binding.pageControls.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
                val bottom = (binding.pageControls.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                lps.setMargins(start, cutoutHeight, end, bottom)

                insetsApplied = true
            }

        }
        // The insets are returned unconsumed, so other views still receive them.
        return insets
    }



    // Pulses the indicator while the formatting intro runs
    private fun animateMenuScale() {
        // Shrinks the badge to 90% in 600 ms, then hands over to restoreMenuScale.
        bookmarkAnim = binding.imageBadge.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(600)
            .withEndAction { restoreMenuScale() }
    }

    private fun restoreMenuScale() {
        // Grows the badge back to full size in 600 ms while the pulse handle is set. A cleared
        // handle ends the loop here.
        bookmarkAnim?.let {
            bookmarkAnim = binding.imageBadge.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(600)
                .withEndAction { endMenuScale() }
        }
    }

    private fun endMenuScale() {
        // Starts the next 1.2 s cycle only while the handle is still set.
        bookmarkAnim?.let {
            animateMenuScale()
        }
    }

    private fun clearRadialSelection() {
        // Turns off the on state of all three radial buttons.
        binding.radialButtonTools.setIsButtonOn(false)
        binding.radialButtonRules.setIsButtonOn(false)
        binding.radialButtonTypography.setIsButtonOn(false)
    }

}

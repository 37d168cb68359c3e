/*
 * Runs a story creation screen as a small state machine with three stages: an intro panel, a
 * horizontal list from which three decorators are picked into slots, and a panel that confirms,
 * generates and shows the result. Every visible change goes through transitionToState. It shows or
 * fades the stage containers, plays one segment of the buddy's background animation and only then
 * records the new state; click listeners and async callbacks just call it. setUp must run before
 * any user input, because it creates the adapter, wires the listeners and enters INTRO. The picks
 * in selectedDecorators go to StoryGenerator, and the text it returns is saved and shared through
 * FirestoreRepository before the resulting Book can be opened through the listener.
 */
package si.alvovel.kobi.kobi.utils.custom_views

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import app.books.TopToast
import app.firestore.AnalyticsTracker
import app.firestore.AudioPlayer
import app.firestore.CoverCache
import app.firestore.FirestoreRepository
import app.firestore.PurchaseStatus
import app.firestore.StoryGenerator
import app.model.Book
import types.BookType
import app.model.MailerLiteUser
import app.model.SessionState
import app.model.ThemeUtils
import app.ui.AppUtils
import app.ui.ContentUtils
import app.ui.LocaleHelper
import app.text.WordExtractor
import app.ui.adapters.StoryDecoratorAdapter

import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryGeneratedBookModel
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryDecoratorModel
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

/**
 * Custom layout inflated from story_shaker_view. The views are bound in init, but the adapter,
 * click handlers, listener and language only exist after setUp.
 */
class StoryCreatorView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    companion object

    /**
     * Stages in the order a successful run passes through them. Resets and failures jump back to
     * INTRO from CONFIRM_SELECTION, GENERATING or GENERATING_DONE.
     */
    private enum class StoryState {
        INTRO,
        DECORATOR_SELECT,
        CONFIRM_SELECTION,
        GENERATING,
        GENERATING_DONE
    }

    /**
     * Smooth scroller whose speed is set per instance. Time per pixel is msPerInch divided by the
     * screen density, so at 70 and 420 dpi each pixel takes about 0.167 ms, and the speed per inch
     * stays the same on any density.
     */
    private class RowCenteringScroller(
        private val msPerInch: Float,
        context: Context
    ) : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return msPerInch / displayMetrics.densityDpi
        }
    }


    private lateinit var stage1Container            : ConstraintLayout
    private lateinit var stage2Container            : ConstraintLayout
    private lateinit var stage3Container            : ConstraintLayout
    private lateinit var stage3Title                : TwoFontTextView
    private lateinit var bookAuthor                 : TextView
    private lateinit var bookTitle                  : TextView
    private lateinit var stage1Title                : TwoFontTextView
    private lateinit var stage1Subtitle             : TextView
    private lateinit var decoratorSelection1        : ImageView
    private lateinit var decoratorSelection2        : ImageView
    private lateinit var decoratorSelection3        : ImageView
    private lateinit var decorator1Final            : ImageView
    private lateinit var decorator2Final            : ImageView
    private lateinit var decorator3Final            : ImageView
    private lateinit var rowRecycler                : RecyclerView
    /**
     * Stays null until setUp; returnDecoratorToList falls back to position 0 while it is null.
     */
    private          var rowLayoutManager           : LinearLayoutManager? = null
    private lateinit var startCreatorButton         : Button
    private lateinit var createButton               : Button
    private lateinit var loadingIcon                : LottieAnimationView
    private lateinit var restartIcon                : ImageView
    private lateinit var background                 : LottieAnimationView
    private lateinit var openBookButton             : Button
    private lateinit var gradientDark               : ImageView
    /**
     * Holds the decorators that can still be picked. A pick removes its item from the list,
     * tapping a slot puts it back, and INTRO refills the list from StoryGenerator for the current
     * language.
     */
    var decorationsAdapter                          : StoryDecoratorAdapter? = null
    /**
     * Set only when the inflating context is an Activity; while it is null, the delayed handlers
     * and the screen-size measure are skipped.
     */
    private var activity                            : Activity? = null
    /**
     * While this is true, transitionToState returns without changing anything, including state.
     */
    private var transitionRunning                   : Boolean = false

    lateinit var selectedDecoratorsList : LinearLayout

    /**
     * Written at the end of transitionToState. The rotation loop, the 15 second notice and the
     * final decorator taps read it to decide whether they still apply.
     */
    private var state                               : StoryState = StoryState.INTRO
    /**
     * Step 0 to 2 of the rotation in animateDecorators. INTRO and GENERATING reset it to 0, so the
     * first step that runs is 1.
     */
    private var decoratorAnimStep                   : Int = 0
    /**
     * The three animators are kept so onDetachedFromWindow can cancel the rotation.
     */
    private var decorator1Animator                  : ViewPropertyAnimator? = null
    private var decorator2Animator                  : ViewPropertyAnimator? = null
    private var decorator3Animator                  : ViewPropertyAnimator? = null
    /**
     * Book returned by FirestoreRepository.shareBook and opened by the open button; when it is
     * null, opening shows an error and resets the view.
     */
    var savedBook                                   : Book? = null
    private val waitDuration                        : Long = 25

    private val maxRows                             : Int = 5
    private val minRows                             : Int = 1
    private val decoratorCount                      : Int = 3
    /**
     * Maps slot index 0..2 to the picked decorator, with null meaning empty. Slots fill from the
     * lowest empty index, and INTRO rebuilds the map with three nulls.
     */
    private var selectedDecorators                  : HashMap<Int, StoryDecoratorModel?> = hashMapOf(0 to null, 1 to null, 2 to null)
    /**
     * Passed to the decorator filter and to the generator; setUp replaces the default.
     */
    private var generationLanguage                  : String = "en"
    /**
     * Horizontal distance between neighbouring final decorator views. It is measured when
     * GENERATING starts and used as the step length of the rotation.
     */
    private var decoratorSpacing                    : Float = 100F

    /**
     * Filled in the generation success callback and then saved. INTRO replaces it with a new
     * model, so fields from an earlier run do not carry over.
     */
    var generatedBook                               : OnlineLibraryGeneratedBookModel = OnlineLibraryGeneratedBookModel()

    /**
     * Views are looked up here, so the lateinit view fields are set before setUp or any state
     * change.
     */
    init {
        bindViews(attrs)
    }


    /**
     * Applies the visuals for newState and only afterwards stores it, so code inside a branch
     * still sees the previous state. It does not check which state it comes from; each caller
     * decides when a move is allowed.
     */
    private fun transitionToState(newState: StoryState) {
        if (transitionRunning) return

        when (newState) {
            StoryState.INTRO -> {

                // Clears the picks and refills the list with every decorator for the language, so
                // items removed by earlier picks come back.
                selectedDecorators = hashMapOf(0 to null, 1 to null, 2 to null)
                generatedBook = OnlineLibraryGeneratedBookModel()
                val allDecoratorsList = StoryGenerator.filterDecoratorsByLanguage(generationLanguage)
                decorationsAdapter?.submitList(allDecoratorsList)

                // Frames 0 to 72 play here, GENERATING plays 72 to 156 and GENERATING_DONE plays
                // 156 to 217, so the three segments join end to start.
                background.setMinAndMaxFrame(0, 72)
                background.playAnimation()
                // Clicks on the create and open buttons are turned off here and turned back on
                // only in CONFIRM_SELECTION and GENERATING_DONE.
                openBookButton.isClickable = false
                createButton.isClickable = false

                stage1Container.visibility = View.VISIBLE
                stage2Container.visibility = View.GONE
                stage3Container.visibility = View.GONE

                loadingIcon.alpha = 0F
                loadingIcon.visibility = GONE

                gradientDark.alpha = 0f

                // Short animations back to zero undo the offsets left by the rotation in
                // GENERATING, so the next measure of decoratorSpacing starts from the layout
                // positions.
                decorator1Final.animate().translationX(0f).setDuration(5L)
                decorator2Final.animate().translationX(0f).setDuration(5L)
                decorator3Final.animate().translationX(0f).setDuration(5L)

                decoratorAnimStep = 0

                // Position -1 matches no slot, so nothing is loaded or faded in.
                showSelectionSlot(null, -1)

                // Start values for the entrance: the container is transparent, the title sits 50
                // px lower and the button 500 px lower. The three animations below bring them back
                // after a one second delay.
                stage1Container.alpha = 0F
                stage1Title.translationY = 50F
                startCreatorButton.translationY = 500F

                stage1Container.animate()
                    .alpha(1F)
                    .setStartDelay(1000)
                    .setDuration(200)

                startCreatorButton.animate()
                    .translationY(0f)
                    .setStartDelay(1000)
                    .setDuration(250)

                stage1Title.animate()
                    .translationY(0f)
                    .setStartDelay(1000)
                    .setDuration(250)
            }
            StoryState.DECORATOR_SELECT -> {
                stage2Container.alpha = 0f
                stage2Container.visibility = View.VISIBLE
                stage3Container.visibility = View.GONE
                stage1Container.alpha = 0F
                stage1Container.visibility = GONE

                stage2Container.animate()
                    .alpha(1f)
                    .setDuration(250)

                decoratorSelection1.alpha = 0F
                decoratorSelection2.alpha = 0F
                decoratorSelection3.alpha = 0F

                // After 300 ms the list scrolls smoothly to its middle item, for example item 10
                // of 21; with no adapter the target is 0.
                Handler(Looper.getMainLooper()).postDelayed({
                    val centeringSmoothScroller =  RowCenteringScroller(70f, context).apply {
                        targetPosition = (decorationsAdapter?.itemCount ?: 0) / 2 // center right in the middle
                    }
                    rowRecycler.layoutManager?.startSmoothScroll(centeringSmoothScroller)

                }, 300)
            }
            // Reached from addSelectedDecorator once all three slots hold a pick. Create clicks
            // are enabled, the result texts and the open button are made transparent, and the
            // final decorator views get the picked images.
            StoryState.CONFIRM_SELECTION -> {
                createButton.isClickable = true
                openBookButton.alpha = 0F
                bookTitle.alpha = 0F
                bookAuthor.alpha = 0F
                stage3Title.alpha = 1F
                createButton.visibility = View.VISIBLE // show the create button
                createButton.alpha = 1F

                restartIcon.alpha = 1F

                stage1Container.visibility = View.GONE

                // Stage 2 fades out instead of being hidden at once. Its end action hides stage 2
                // once the fade has finished.
                stage2Container.animate().alpha(0f).setDuration(250).withEndAction {
                    stage2Container.visibility = View.GONE
                }

                stage3Container.alpha = 0f
                stage3Container.visibility = View.VISIBLE
                stage3Container.animate().alpha(1f).setDuration(250)
                // Each cover is loaded into the final view that matches its slot, and the drawable
                // arrives through a callback.
                CoverCache.instance.loadCover(context, selectedDecorators[0]?.image) { drawable ->
                    decorator1Final.setImageDrawable(drawable)
                }
                CoverCache.instance.loadCover(context, selectedDecorators[1]?.image) { drawable ->
                    decorator2Final.setImageDrawable(drawable)
                }
                CoverCache.instance.loadCover(context, selectedDecorators[2]?.image) { drawable ->
                    decorator3Final.setImageDrawable(drawable)
                }
            }
            // Entered only from generateBook, after the three picks have been checked. The
            // generation sound started here is stopped by GENERATING_DONE or by the error paths.
            StoryState.GENERATING -> {
                AudioPlayer.companion.stopPlayer()
                AudioPlayer.companion.playSound(context, R.raw.generate_book_sound, 0, true)
                background.setMinAndMaxFrame(72, 156)
                background.playAnimation()

                // Clicks are disabled at once, so a second tap during the fade cannot start
                // another generation; the button is hidden when the fade ends.
                createButton.isClickable = false
                createButton.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction {
                        createButton.visibility = GONE // hide the create button
                    }

                loadingIcon.visibility = View.VISIBLE

                gradientDark.animate().alpha(1f).setDuration(200)
                loadingIcon.alpha = 0F
                loadingIcon.animate().alpha(1f).setDuration(200)

                restartIcon.animate().alpha(0f).setDuration(200)

                // Reset to 0 so the first call runs step 1. The spacing is read from the current x
                // positions, whose translation INTRO set back to zero.
                decoratorAnimStep = 0
                decoratorSpacing = decorator2Final.x - decorator1Final.x
                animateDecorators()
            }
            // Reached after the book has been saved and shared. The author line adds a prefix to
            // the user and buddy names, and bookTitle was already set in the success callback.
            StoryState.GENERATING_DONE -> {

                AudioPlayer.companion.stopPlayer()
                AudioPlayer.companion.playSound(context, R.raw.story_done_celebration, 0, false)

                val selectedUser = SessionState.instance.selectedUser
                val author = context.getString(R.string.message_story_created_with) + " " +
                        "${selectedUser?.name} & ${ThemeUtils.getBuddyName(context, selectedUser?.buddyIndex ?: 0)}"
                bookAuthor.text = author

                // This is the only place where the open button starts accepting clicks again.
                openBookButton.isClickable = true

                stage1Container.visibility = View.GONE
                stage2Container.visibility = View.GONE

                stage3Title.animate().alpha(0f).setDuration(250)
                loadingIcon.animate().alpha(0f).setDuration(250)

                bookAuthor.alpha = 0F
                bookAuthor.animate().alpha(1F).setDuration(250)

                bookTitle.alpha = 0F
                bookTitle.animate().alpha(1F).setDuration(250)

                openBookButton.alpha = 0F
                openBookButton.animate().alpha(1F).setDuration(250)

                background.setMinAndMaxFrame(156, 217)
                background.playAnimation()
            }
        }

        state = newState
    }

    /**
     * Stores the decorator in the lowest empty slot and shows it there. If all three slots are
     * already full, no branch runs and the decorator is not stored.
     */
    private fun addSelectedDecorator(decoratorModel: StoryDecoratorModel) {
        when {
            selectedDecorators[0] == null -> { // first empty slot
                selectedDecorators[0] = decoratorModel
                showSelectionSlot(decoratorModel, 0)
            }
            selectedDecorators[1] == null -> { // second empty slot
                selectedDecorators[1] = decoratorModel
                showSelectionSlot(decoratorModel, 1)
            }
            selectedDecorators[2] == null -> { // third empty slot
                selectedDecorators[2] = decoratorModel
                showSelectionSlot(decoratorModel, 2)
            }
        }

        // Once the third slot fills, the move to confirmation waits 750 ms and then checks the
        // slots again, so returning a pick during that wait cancels the move. Without an Activity
        // context no move is scheduled.
        if (selectedDecorators[0] != null && selectedDecorators[1] != null && selectedDecorators[2] != null) {
            activity?.let {
                Handler(it.mainLooper).postDelayed({
                    if (selectedDecorators[0] != null && selectedDecorators[1] != null && selectedDecorators[2] != null) {
                        transitionToState(StoryState.CONFIRM_SELECTION)
                    }
                }, 750)
            }
        }
    }

    /**
     * Runs when the create button is pressed. It counts the user's generated books that are not
     * finished and refuses when that count reaches the configured limit. With a limit of 3, two
     * unfinished books let generation start, while three show the message instead.
     */
    private fun requestCreateBook() {
        AnalyticsTracker.tracker.logEvent2(context, "shaker_create_pressed", Bundle())

        val config = RemoteConfigService.getBookCreatorConfig()
        val unfinishedBooks = SessionState.instance.userBooks.filter {
            !it.isFinished && it.getBookSource() == BookType.GENERATED
        }

        if (unfinishedBooks.size >= config.getAllowedUnfinishedCount()) {
            val bundle = Bundle()
            bundle.putString("notification_type", "unfinished_books")
            AnalyticsTracker.tracker.logEvent2(context, "shaker_notification_shown", bundle)
            listener?.showMessage(context.getString(R.string.txtStoryCreatorErrorFinishedBooks), TopToast.Type2.MESSAGE)
            // The spoken error sound plays only when the app language is English.
            if (LocaleHelper.getLanguage(context) == "en") AudioPlayer.companion.playSound(context,
                R.raw.generated_book_error_enforce, 0, false
            )
        }
        else { generateBook() }
    }

    /**
     * Handles a tap on a filled slot. It puts the decorator back into the list just after the last
     * visible item, then empties the slot and fades its image. A tap on an empty slot does
     * nothing.
     */
    private fun returnDecoratorToList(keyIndex : Int) {

        if (selectedDecorators[keyIndex] == null) return

        selectedDecorators[keyIndex]?.let { keysToAdd ->
            decorationsAdapter?.let { adapter ->
                val lastVisibleIdx = rowLayoutManager?.findLastVisibleItemPosition() ?: 0
                val currentKeys = adapter.currentList.toMutableList()

                // With 10 items and item 4 as the last visible one, the decorator goes in at index
                // 5. When the list has no more items than that index, for example an empty list
                // with index 0, the call returns and the slot stays filled.
                if (currentKeys.size <= lastVisibleIdx) return

                // put the decorator back right after the last visible item
                currentKeys.add(lastVisibleIdx + 1, keysToAdd)
                adapter.submitList(currentKeys)
                // The slot is cleared after the list update. Slots are not compacted, so the next
                // pick fills this gap first.
                selectedDecorators[keyIndex] = null

                when (keyIndex) {
                    0 -> decoratorSelection1.animate().alpha(0F).setDuration(100)
                    1 -> decoratorSelection2.animate().alpha(0F).setDuration(100)
                    2 -> decoratorSelection3.animate().alpha(0F).setDuration(100)
                }
            }
        }
    }

    /**
     * Validates the picks before entering GENERATING, so the loading visuals and sound start only
     * for a full selection. If fewer than three decorators are found, an error is shown and the
     * view returns to the intro.
     */
    private fun generateBook() {
        // The config, the picks and the language are all passed on to StoryGenerator.
        var config = RemoteConfigService.getBookCreatorConfig()

        val decorators = ArrayList<StoryDecoratorModel>()

        // Picks are collected in slot order, so the last one, from slot 2, later supplies the
        // cover names.
        selectedDecorators[0]?.let { decorators.add(it) }
        selectedDecorators[1]?.let { decorators.add(it) }
        selectedDecorators[2]?.let { decorators.add(it) }

        if (decorators.size < decoratorCount) { // missing 1 or more decorators
            val bundle = Bundle()
            bundle.putString("notification_type", "general_error")
            AnalyticsTracker.tracker.logEvent2(context, "shaker_notification_shown", bundle)
            listener?.showMessage(context.getString(R.string.txtStoryCreatorErrorGeneral), TopToast.Type2.ERROR)
            transitionToState(StoryState.INTRO)
            return
        }
        // The state changes before the request is sent, so the loading visuals run while waiting
        // and the 15 second check below sees GENERATING.
        transitionToState(StoryState.GENERATING)

        // onError always ends in INTRO. onSuccess saves and shares the book on the IO dispatcher,
        // then moves to GENERATING_DONE when sharing returns a book and to INTRO when it returns
        // null.
        StoryGenerator.generateStory(
            context,
            config,
            decorators,
            generationLanguage,
            onSuccess = { response ->
                //Debug
                val usage = "Total tokens: ${response.promptTokens + response.completionTokens} ; " +
                        "Prompt tokens: ${response.promptTokens} ; " +
                        "Completion tokens: ${response.completionTokens}" +
                        " ; Cost: ${StoryGenerator.estimateCost((response.promptTokens + response.completionTokens), response.model)}"
                Log.d("mydebug", "\nGeneration meta:\n$usage")
                //Debug

                var generationTimeSeconds : Float = (response.generationTime.toFloat() / 1000)

                generationTimeSeconds = BigDecimal(generationTimeSeconds.toString()).setScale(1, RoundingMode.UP).toFloat()

                bookTitle.text = response.title
                val selectedUser = SessionState.instance.selectedUser
                val author = selectedUser?.name + " & " +
                        ThemeUtils.getBuddyName(context, selectedUser?.buddyIndex ?: 0)
                val calendar = Calendar.getInstance()

                generatedBook.apply {
                    title = response.title
                    language = response.langTag
                    this.author = author
                    publishYear = calendar.get(Calendar.YEAR).toString()
                    // The word count covers the whole generated text.
                    wordCount = WordExtractor.countWords(response.text, 0, response.text.length)
                    // Both cover names come from the last pick, the one from slot 2.
                    coverSmallName = decorators.lastOrNull()?.cover_small ?: ""
                    coverLargeName = decorators.lastOrNull()?.cover_large ?: ""
                    sampleText = WordExtractor.sampleText(response.text, 20)
                    generationPrompt = response.prompt
                    bookText = response.text
                    // Left empty when there is no license user.
                    authorDocumentId = SessionState.instance.licenseUser?.documentId ?: ""
                }

                MainScope().launch(Dispatchers.IO) {
                        // Without a selected user the coroutine ends here and nothing is saved.
                        val currUser = SessionState.instance.selectedUser ?: return@launch
                        // The save returns an id, which becomes the sourceId of the Book that is
                        // shared next, so the shared copy carries the id of the saved one and the
                        // two calls must stay in this order.
                        val bookId = FirestoreRepository.saveGeneratedBook(generatedBook)
                        val sharedBook = Book(generatedBook).apply { sourceId = bookId }
                        val bookVersion = FirestoreRepository.shareBook(sharedBook, currUser, checkForExistingTitle = false,
                            restart = true
                        )
                        // If sharing returns null, the view shows an error and returns to the intro.
                        if (bookVersion != null) {
                            // Results are handled on the main dispatcher because they change views
                            // and the state.
                            MainScope().launch(Dispatchers.Main) {

                                savedBook = bookVersion

                                // The stored count of generated books goes up by one. The start
                                // button compares this same count with the free limit, so a limit
                                // of 2 sends the third start to the paywall.
                                val numberOfGeneratedStories = ContentUtils.getIntPref(context, "sharedPrefs",
                                    "number_of_books_generated", 0) + 1
                                // add one to the number of generated stories
                                ContentUtils.putIntPref(context, "sharedPrefs",
                                    "number_of_books_generated", numberOfGeneratedStories
                                )

                                ContentUtils.putBooleanPref(context, "sharedPrefs",
                                    "created_ai_book", true)


                                // The user is subscribed through the analytics tracker after each
                                // successful story.
                                AnalyticsTracker.tracker.subscribeUser(context, MailerLiteUser(context))

                                val bundle = Bundle()
                                bundle.putInt("created_story_count", numberOfGeneratedStories)
                                // generationTimeSeconds is the response time in milliseconds
                                // converted to seconds and rounded up to one decimal: 12345 ms
                                // gives 12.345 and then 12.4.
                                bundle.putFloat("story_generation_time", generationTimeSeconds)
                                AnalyticsTracker.tracker.logEvent2(context, "story_created", bundle)

                                transitionToState(StoryState.GENERATING_DONE)
                            }
                        } else MainScope().launch(Dispatchers.Main) {
                            // Sharing returned null, so the generation sound stops, an error is
                            // shown and the view resets.
                            AudioPlayer.companion.stopPlayer()
                            listener?.showMessage(context.getString(R.string.txtStoryCreatorErrorGeneral), TopToast.Type2.ERROR)
                            transitionToState(StoryState.INTRO)
                        }
                    }
            },
            onError = { error ->
                Log.d("mydebug", "There was an error: $error")
                AudioPlayer.companion.stopPlayer()
                if (!AppUtils.isNetworkAvailable(context)) {
                    // Without a connection the error is reported as a network problem, otherwise
                    // as a generation failure; both cases then reset to INTRO.
                    val bundle = Bundle()
                    bundle.putString("notification_type", "network_error")
                    AnalyticsTracker.tracker.logEvent2(context, "shaker_notification_shown", bundle)
                    listener?.showMessage(context.getString(R.string.txtNetworkError), TopToast.Type2.ERROR)
                } else {
                    val bundle = Bundle()
                    bundle.putString("notification_type", "openai_error")
                    AnalyticsTracker.tracker.logEvent2(context, "shaker_notification_shown", bundle)
                    listener?.showMessage(context.getString(R.string.txtStoryCreatorErrorGeneral), TopToast.Type2.ERROR)
                }
                transitionToState(StoryState.INTRO)
            }
        )

        // After 15 seconds a notice says generation is still running. It appears only if no
        // callback has moved the state away from GENERATING by then.
        activity?.let {
            Handler(it.mainLooper).postDelayed({
                if (state == StoryState.GENERATING) {
                    val bundle = Bundle()
                    bundle.putString("notification_type", "still_generating")
                    AnalyticsTracker.tracker.logEvent2(context, "shaker_notification_shown", bundle)
                    listener?.showMessage(context.getString(R.string.txtStoryCreatorErrorLongTime), TopToast.Type2.MESSAGE)
                }
            }, 15_000)
        }
    }

    /**
     * Picks the Lottie file for the buddy in its wide or narrow form; any index not listed gets
     * the fox files.
     */
    private fun getBackgroundAnimationRes(buddyIndex : Int, wide : Boolean) : Int {
        return when (buddyIndex) {
            ThemeUtils.ThemeType.FOX.value -> {
               if (wide) R.raw.shaker_fox_wide else R.raw.shaker_fox
            }
            ThemeUtils.ThemeType.UNICORN.value -> {
                if (wide) R.raw.shaker_unicorn_wide else R.raw.shaker_unicorn
            }
            ThemeUtils.ThemeType.NINJA.value -> {
                if (wide) R.raw.shaker_ninja_wide else R.raw.shaker_ninja
            }
            ThemeUtils.ThemeType.SMILEY.value -> {
                if (wide) R.raw.shaker_smiley_wide else R.raw.shaker_smiley
            }
            ThemeUtils.ThemeType.ROBOT.value -> {
                if (wide) R.raw.shaker_robot_wide else R.raw.shaker_robot
            }
            else -> {
                if (wide) R.raw.shaker_fox_wide else R.raw.shaker_fox
            }
        }
    }

    /**
     * Inflates the layout into this view and resolves the lateinit views. It must run before
     * anything reads them, which is why init calls it first.
     */
    private fun bindViews(attrs: AttributeSet?) {
        View.inflate(context, R.layout.story_shaker_view, this)

        stage1Container         = findViewById<ConstraintLayout>(R.id.stage1)
        stage2Container         = findViewById<ConstraintLayout>(R.id.stage2)
        stage3Container         = findViewById<ConstraintLayout>(R.id.stage3)

        stage3Title             = findViewById<TwoFontTextView>(R.id.stage3_title)

        bookAuthor              = findViewById<TextView>(R.id.bookAuthor)
        bookTitle               = findViewById<TextView>(R.id.bookTitle)

        stage1Title             = findViewById<TwoFontTextView>(R.id.stage1_title)
        stage1Subtitle          = findViewById<TextView>(R.id.aiPill)

        decoratorSelection1     = findViewById<ImageView>(R.id.decoratorSelection1)
        decoratorSelection2     = findViewById<ImageView>(R.id.decoratorSelection2)
        decoratorSelection3     = findViewById<ImageView>(R.id.decoratorSelection3)


        decorator1Final         = findViewById<ImageView>(R.id.firstDecorator)
        decorator2Final         = findViewById<ImageView>(R.id.middleDecorator)
        decorator3Final         = findViewById<ImageView>(R.id.lastDecorator)

        createButton            = findViewById<Button>(R.id.createButton)
        rowRecycler             = findViewById<RecyclerView>(R.id.decoratorsList)

        startCreatorButton      = findViewById<Button>(R.id.startCreatorButton)

        loadingIcon             = findViewById<LottieAnimationView>(R.id.loadingIcon)
        restartIcon             = findViewById<ImageView>(R.id.restartIcon)

        background              = findViewById<LottieAnimationView>(R.id.background)

        gradientDark            = findViewById<ImageView>(R.id.gradient_dark)

        openBookButton          = findViewById<Button>(R.id.openBookButton)

        activity = context as? Activity
        attrs?.let {
            val ta = context
                .theme
                .obtainStyledAttributes(it, R.styleable.bookmarkImageView, 0, 0)
            ta.recycle()
        }
    }

    /**
     * Runs one step of the rotation of the three final decorator views: two move one spacing right
     * and the third jumps two spacings left into the first position. Steps run 1, 2, 0 and repeat.
     * With spacing 100 and start offsets 0, 100, 200, step 1 puts decorator 3 at 0, decorator 1 at
     * 100 and decorator 2 at 200, and after three steps every view is back at zero offset.
     */
    private fun animateDecorators() {
        decoratorAnimStep++

        if (decoratorAnimStep > 2) {
            decoratorAnimStep = 0
        }

        when (decoratorAnimStep) {
            // In each step the view that jumps back gets elevation 3, so it is drawn above the
            // other two as it passes them.
            0 -> { // front: 1, mid: 3, back: 2
                decorator1Final.elevation = 3F
                decorator2Final.elevation = 1F
                decorator3Final.elevation = 2F

                decorator1Animator = decorator1Final.animate().setStartDelay(200).translationXBy(-2 * decoratorSpacing).setDuration(1_000)
                decorator2Animator = decorator2Final.animate().setStartDelay(200).translationXBy(decoratorSpacing).setDuration(1_000)
                // Only the third animator's end action starts the next step, 1.2 s later counting
                // the 200 ms delay. The loop stops once the state leaves GENERATING or the
                // animation is cancelled.
                decorator3Animator = decorator3Final.animate().setStartDelay(200).translationXBy(decoratorSpacing).setDuration(1_000).withEndAction {
                    if (state == StoryState.GENERATING) {
                        animateDecorators()
                    }
                }
            }
            1 -> { // front: 3, mid: 2, back: 1
                decorator1Final.elevation = 1F
                decorator2Final.elevation = 2F
                decorator3Final.elevation = 3F

                decorator1Animator = decorator1Final.animate().setStartDelay(200).translationXBy(decoratorSpacing).setDuration(1_000)
                decorator2Animator = decorator2Final.animate().setStartDelay(200).translationXBy(decoratorSpacing).setDuration(1_000)
                decorator3Animator = decorator3Final.animate().setStartDelay(200).translationXBy(-2 * decoratorSpacing).setDuration(1_000).withEndAction {
                    if (state == StoryState.GENERATING) {
                        animateDecorators()
                    }
                }
            }
            2 -> { // front: 2, mid: 1, back: 3
                decorator1Final.elevation = 2F
                decorator2Final.elevation = 3F
                decorator3Final.elevation = 1F

                decorator1Animator = decorator1Final.animate().setStartDelay(200).translationXBy(decoratorSpacing).setDuration(1_000)
                decorator2Animator = decorator2Final.animate().setStartDelay(200).translationXBy(-2 * decoratorSpacing).setDuration(1_000)
                decorator3Animator = decorator3Final.animate().setStartDelay(200).translationXBy(decoratorSpacing).setDuration(1_000).withEndAction {
                    if (state == StoryState.GENERATING) {
                        animateDecorators()
                    }
                }
            }
        }
    }

    /**
     * Loads the decorator image into the selection slot at pos and fades it in over 100 ms. Any
     * pos other than 0, 1 or 2 does nothing, which is why INTRO and setUp pass -1.
     */
    private fun showSelectionSlot(decorator: StoryDecoratorModel?, pos: Int) {

        val transitionDuration : Long = 100

        when (pos) {
            0 -> {
                CoverCache.instance.loadCover(context, decorator?.image) { drawable ->
                    decoratorSelection1.setImageDrawable(drawable)
                }
                decoratorSelection1.animate().alpha(1F).setDuration(transitionDuration)

            }
            1 -> {
                CoverCache.instance.loadCover(context, decorator?.image) { drawable ->
                    decoratorSelection2.setImageDrawable(drawable)
                }
                decoratorSelection2.animate().alpha(1F).setDuration(transitionDuration)
            }
            2 -> {
                CoverCache.instance.loadCover(context, decorator?.image) { drawable ->
                    decoratorSelection3.setImageDrawable(drawable)
                }
                decoratorSelection3.animate().alpha(1F).setDuration(transitionDuration)
            }
        }
    }


    /**
     * Callbacks to the host: show a message, open the finished book, and show the paywall once the
     * free generation count is used up.
     */
    interface StoryCreatorListener {
        fun showMessage(message: String, type: TopToast.Type2)
        fun openBook(book: Book)
        fun showPaywall()
    }

    /**
     * Stays null until setUp; messages and book opening are skipped while it is null.
     */
    private var listener : StoryCreatorListener? = null

    /** Sets the listener and generation language; `unlimited` selects the wide background animation. */
    fun setUp(delegate : StoryCreatorListener, unlimited : Boolean, generationLanguage: String) {
        listener = delegate
        this.generationLanguage = generationLanguage

        // The subtitle uses a string in the generation language rather than the app language.
        stage1Subtitle.text = AppUtils.getStringInLanguage(context, R.string.story_shaker_subtitle, generationLanguage)

        // setup height for bg animation
        activity?.let {
            // The background height is screenSize.x divided by 1.186, so 1080 gives 910. Without
            // an Activity a dimension resource is used instead.
            val screenSize = AppUtils.getScreenSize(it)
            val params     = background.layoutParams as LayoutParams
            params.height  = (screenSize.x / 1.186f).toInt()
            background.layoutParams = params
        } ?: run {
            val params = background.layoutParams as LayoutParams
            params.height = context.resources
                .getDimension(R.dimen.background_height)
                .toInt()

            background.layoutParams = params
        }

        // set the background animation of the selected buddy
        val selectedUser = SessionState.instance.selectedUser
        // Buddy index 0 is used when no user is selected.
        background.setAnimation(
            getBackgroundAnimationRes(
                selectedUser?.buddyIndex ?: 0,
                unlimited
            )
        )




        // Bound here rather than in bindViews, so it exists only after setUp.
        selectedDecoratorsList   = findViewById<LinearLayout>(R.id.selectedDecoratorsList)

        // Tapping an item fills a slot, logs the pick, and then submits a copy of the list without
        // the tapped item.
        decorationsAdapter = StoryDecoratorAdapter { decorator, position ->
            addSelectedDecorator(decorator)
            val bundle = Bundle()
            bundle.putString("prompt", decorator.image)
            AnalyticsTracker.tracker.logEvent2(context, "shaker_prompt_selected", bundle)

            val currentList = decorationsAdapter?.currentList?.toMutableList()
            currentList?.remove(decorator)
            decorationsAdapter?.submitList(currentList)
        }

        rowLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        rowRecycler.apply {
            layoutManager = rowLayoutManager
            adapter = decorationsAdapter
        }

        showSelectionSlot(null, -1)

        // Set up button click listeners
        startCreatorButton.setOnClickListener {
            AudioPlayer.companion.playSuccessSound(context)
            AnalyticsTracker.tracker.logEvent2(context, "shaker_play_pressed", Bundle())
            // When isReadingBlocked is true the selection opens at once. Otherwise the stored
            // count of generated books is compared with the free limit, and at the limit the
            // paywall is shown instead.
            if (PurchaseStatus.instance.isReadingBlocked) {
                transitionToState(StoryState.DECORATOR_SELECT)
            }
            else {
                val numberOfGeneratedStories = ContentUtils.getIntPref(context, "sharedPrefs",
                    "number_of_books_generated", 0)

                if (numberOfGeneratedStories >= RemoteConfigService.getBookCreatorConfig().getAllowedFreeCount()) {
                    delegate.showPaywall()
                }
                else { // if user has not exceeded max stories threshold, open decorator selection
                    transitionToState(StoryState.DECORATOR_SELECT)
                }
            }
        }

        // Each slot tap plays a sound, even on an empty slot, and returns that slot's decorator to
        // the list.
        decoratorSelection1.setOnClickListener {
            AudioPlayer.companion.playSuccessSound(context)
            returnDecoratorToList(0)
        }

        decoratorSelection2.setOnClickListener {
            AudioPlayer.companion.playSuccessSound(context)
            returnDecoratorToList(1)
        }

        decoratorSelection3.setOnClickListener {
            AudioPlayer.companion.playSuccessSound(context)
            returnDecoratorToList(2)
        }

        // Tapping a final decorator plays the error sound and logs a reset in every state, but
        // only in CONFIRM_SELECTION does it go back to INTRO and clear the picks.
        decorator1Final.setOnClickListener {
            AudioPlayer.companion.playErrorSound(context)
            AnalyticsTracker.tracker.logEvent2(context, "shaker_prompts_reset", Bundle())

            if (state == StoryState.CONFIRM_SELECTION) {
                transitionToState(StoryState.INTRO)
            }
        }

        decorator2Final.setOnClickListener {
            AudioPlayer.companion.playErrorSound(context)
            AnalyticsTracker.tracker.logEvent2(context, "shaker_prompts_reset", Bundle())
            if (state == StoryState.CONFIRM_SELECTION) {
                transitionToState(StoryState.INTRO)
            }
        }

        decorator3Final.setOnClickListener {
            AudioPlayer.companion.playErrorSound(context)
            AnalyticsTracker.tracker.logEvent2(context, "shaker_prompts_reset", Bundle())
            if (state == StoryState.CONFIRM_SELECTION) {
                transitionToState(StoryState.INTRO)
            }
        }


        createButton.setOnClickListener {
            requestCreateBook()
        }

        openBookButton.setOnClickListener {
            val bundle = Bundle()
            // freeUser is logged as the inverse of isReadingBlocked.
            val freeUser = !PurchaseStatus.instance.isReadingBlocked
            bundle.putBoolean("freeUser", freeUser)
            AnalyticsTracker.tracker.logEvent2(context, "shaker_open_book_pressed", bundle)
            AudioPlayer.companion.playSuccessSound(context)
            openSavedBook()
        }

        // INTRO is entered last, so the list fills and the entrance animation starts only once the
        // adapter and the listeners exist.
        transitionToState(StoryState.INTRO)
    }

    /**
     * Opens the book saved by the last successful generation; if there is none, an error is shown
     * and the view resets.
     */
    private fun openSavedBook() {
        val book = savedBook
        if (book != null) {
            listener?.openBook(book)
        } else {
            val bundle = Bundle()
            bundle.putString("notification_type", "error_opening_book")
            AnalyticsTracker.tracker.logEvent2(context, "shaker_notification_shown", bundle)
            listener?.showMessage(context.getString(R.string.txtNetworkError), TopToast.Type2.ERROR)
            transitionToState(StoryState.INTRO)
        }
    }

    /**
     * Cancelling the stored animators ends the rotation loop, because a withEndAction runnable
     * does not run when its animation is cancelled.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancel any running decorator animations
        decorator1Animator?.cancel()
        decorator2Animator?.cancel()
        decorator3Animator?.cancel()
    }
}

/*
 * Runs the launch screen. Each resume either starts several independent asynchronous startup tasks
 * or, once those have finished, routes again straight away. The tasks are remote config followed
 * by billing, story services, the online library back end that remote config selects, and loading
 * the signed-in license user. Each task's callback sets its own readiness flag and calls
 * tryFinishInitialization, which waits for all five flags and then posts routeAfterLaunch to the
 * UI thread. Routing sends the user to onboarding, to billing, or into the dashboard. A looping
 * language-name carousel and a language overlay run alongside.
 */
package si.alvovel.kobi.kobi.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import app.billing.PurchaseManager
import app.ui.binding.ReelBinding
import app.firestore.AnalyticsTracker
import app.firestore.CoverCache
import app.firestore.FirestoreRepository
import app.firestore.OnlineLibrary
import app.firestore.OnlineLibrary2
import app.firestore.StoryGenerator
import app.model.BorderColors
import app.model.GlobalVars
import app.model.SessionState
import app.ui.AppUtils
import app.ui.ColorAnimations
import app.ui.ContentUtils
import app.ui.LanguageMenu
import app.ui.LocaleHelper
import app.ui.TransitionUtils
import app.ui.UiUtils
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService

/**
 * Splash activity.
 * This activity handles initialization, data preloading, and routing to the appropriate screen.
 */
class SplashNewActivity : MyActivityWrapper(), PurchaseManager.PurchaseListener, LanguageMenu.OnLanguageSelectedListener {
    /**
     * Read again from shared preferences on every routing pass, defaulting to true when the
     * preference is absent.
     */
    private var firstLaunch = false
    /**
     * Each of the five ready flags is set by its own startup callback and is never cleared.
     * tryFinishInitialization needs all of them true, and some of them are set from callbacks
     * started on the IO dispatcher.
     */
    private var remoteConfigReady = false
    private var billingReady = false
    private var libraryReady = false
    private var servicesReady = false
    private var licenseReady = false
    /**
     * Set once every flag is true. From then on onResume skips the startup tasks and only repeats
     * the routing.
     */
    private var initialized = false
    /**
     * Filled in initializeApp. An empty list means the carousel is never scheduled.
     */
    private var carouselTexts: ArrayList<String> = ArrayList()
    /**
     * Starts at 1 because entry 0 is shown directly before the first swap. It is taken modulo the
     * list size, so with 3 names the label cycles 0, 1, 2, 0, 1.
     */
    private var carouselIndex = 1
    /**
     * Bound to the main looper, so carousel steps run on the UI thread. onDestroy removes its
     * pending posts.
     */
    private val carouselHandler = Handler(Looper.getMainLooper())
    lateinit var binding: ReelBinding

    /**
     * Stays null until initializeApp creates it, which is why the click handler uses a safe call.
     */
    private var languageOverlay: LanguageMenu? = null

    /**
     * Does only the work that needs no network: layout, the screen-view event, the language
     * property and hiding system bars. All startup work waits for onResume, so it also runs in the
     * new instance after recreate().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Apply font scaling
        AppUtils.applyFontScale(baseContext, this, resources.configuration)

        binding = ReelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Track screen view
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_flow",
            "splash_screen_view",
            "splash_screen_view"
        )
        // Stores the persisted language tag as a user property, so later analytics events carry
        // it.
        val currentLanguageTag = LocaleHelper.getLanguage(this)
        AnalyticsTracker.tracker.setUserProperty2(this, "app_language", currentLanguageTag)
        AppUtils.hideSystemBars(window)
    }

    /**
     * Runs on every resume, including returns from the login, billing or buddy screens, because
     * this activity is never finished. initializeApp decides whether to start the tasks or only
     * route.
     */
    override fun onResume() {
        super.onResume()
        initializeApp()
    }

    override fun onDestroy() {
        // A null token matches every pending callback and message, so no carousel swap runs after
        // the activity is destroyed.
        carouselHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * No-op, like onPurchaseConsumed and onProductsFetched. The splash screen waits only for a
     * restore result or an error.
     */
    override fun onPurchaseAcknowledged(purchase: com.android.billingclient.api.Purchase) {}

    override fun onPurchaseConsumed(purchase: com.android.billingclient.api.Purchase) {}

    override fun onPurchasesRestored(purchases: List<com.android.billingclient.api.Purchase>) {
        // A restore result marks billing ready even when the list is empty; routing later reads
        // PurchaseManager.purchases rather than this parameter.
        billingReady = true
        tryFinishInitialization()
    }

    override fun onProductsFetched(productList: List<ProductDetails>) {}

    /**
     * A billing error also counts as billing ready, so startup can still finish when billing
     * fails. Routing then judges purchases from whatever PurchaseManager.purchases holds.
     */
    override fun onError(error: PurchaseManager.BillingError) {
        billingReady = true
        tryFinishInitialization()
    }

    /**
     * Starts all startup tasks at once, without waiting between them. Their callbacks may arrive
     * in any order, and each one calls tryFinishInitialization. The UI setup further down runs
     * right away, in parallel with the network work.
     */
    private fun initializeApp() {
        if (initialized) {
            // Every flag is still true here, so routing is repeated on the UI thread without
            // fetching anything again.
            runOnUiThread { finishInitializationLater() }
            return
        }

        // Initialize core components
        GlobalVars.getInstance()
        BorderColors.instance.init(applicationContext)
        CoverCache.instance.prefetchReferences()

        // Fetch remote config, then start billing
        RemoteConfigService.fetchRemoteConfig {
            // Billing starts only inside this callback. billingReady therefore cannot become true
            // before remoteConfigReady, and the whole chain must finish before routing.
            remoteConfigReady = true
            tryFinishInitialization()
            // This activity is registered as the listener, so the restore or error callback above
            // is what sets billingReady.
            PurchaseManager.initialize(this, this)
        }

        // Initialize services
        StoryGenerator.initialize(this) {
            servicesReady = true
            tryFinishInitialization()
        }

        // The library back end is the one Remote Config selects, as after a log-in.
        if (RemoteConfigService.shouldUseLegacyBookDb()) OnlineLibrary2.init(applicationContext) {
            // Only one of the two library back ends is initialised. Both set the same libraryReady
            // flag.
            libraryReady = true
            tryFinishInitialization()
        } else OnlineLibrary.initialize(applicationContext) {
            libraryReady = true
            tryFinishInitialization()
        }

        // Handle authentication
        val authInstance = FirebaseAuth.getInstance()
        var currentUserId: String? = null
        val currentUser = authInstance.currentUser
        if (currentUser != null) {
            currentUserId = FirebaseAuth.getInstance().currentUser?.uid
            // A stored temporary account document id is read here. An empty string means none is
            // stored.
            val docIdOnDevice = ContentUtils.getStringPref(this, "sharedPrefs", "tempAccountDocId")

            // An anonymous user with a stored document id is looked up by that id. Every other
            // signed-in user is looked up by email, and an anonymous user with no stored id falls
            // into that branch too. A missing email is sent as "".
            if (currentUser.isAnonymous && docIdOnDevice != "") {
                MainScope().launch(Dispatchers.IO) {
                    // Success and failure both set licenseReady, so a failed lookup does not block
                    // startup. SessionState.licenseUser is then left unassigned here, and routing
                    // sends a null license user to onboarding.
                    FirestoreRepository.fetchLicenseUser(docIdOnDevice, { licenseUser ->
                        SessionState.instance.licenseUser = licenseUser
                        licenseUser.checkReadingTimeCounter(applicationContext)
                        // The last-login update runs in the background and does not affect
                        // readiness, because its result callbacks are empty.
                        FirestoreRepository.updateLastLogin(licenseUser.documentId, {  }, {   })
                        licenseReady = true
                        tryFinishInitialization()
                    }, {
                        licenseReady = true
                        tryFinishInitialization()
                    })
                }
            } else {
                MainScope().launch(Dispatchers.IO) {
                    val userEmail = currentUser.email ?: ""

                    // Loading by email works the same way: the license user is stored in
                    // SessionState on success, and either outcome marks the license step ready.
                    FirestoreRepository.loadLicenseUser(userEmail, { licenseUser ->
                        SessionState.instance.licenseUser = licenseUser
                        licenseUser.checkReadingTimeCounter(applicationContext)
                        FirestoreRepository.updateLastLogin(licenseUser.documentId, {  }, {   })
                        licenseReady = true
                        tryFinishInitialization()
                    }, {
                        licenseReady = true
                        tryFinishInitialization()
                    })
                }
            }
        } else {
            // With no Firebase user there is nothing to load, so the license step is ready at
            // once.
            licenseReady = true
            tryFinishInitialization()
        }

        // Configure Firestore settings
        try {
            // Turns on Firestore's local persistence. Firestore rejects new settings once the
            // instance has been used, for example by the lookups launched above or on a later run
            // of this method, and the catch absorbs that.
            val firestore = FirebaseFirestore.getInstance()
            val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
            firestore.firestoreSettings = settings
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Setup UI
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        UiUtils.hideKeyboard(this)

        // Setup logo animation - fades, grows and rotates in
        binding.headerLayout.setVisibility(View.VISIBLE)
        binding.rightImage.alpha=0F
        binding.rightImage.rotation=45F
        binding.rightImage.scaleX=.5F
        binding.rightImage.scaleY=.5F
        binding.rightImage.animate()?.alpha(1F)?.scaleX(1F)?.scaleY(1F)?.rotation(0F)?.setDuration(300L)

        // The overlay gets this activity as both its host and its selection listener, and it
        // preselects the persisted language.
        languageOverlay = LanguageMenu(binding.languageOverlayContainer, this, this)
        languageOverlay?.setLanguageTag(LocaleHelper.getLanguage(this))

        // Set button click listeners
        binding.changeLanguageButton.setOnClickListener { onLanguageButtonClick() }
        binding.optionButton1.setOnClickListener { onOption1Click() }
        binding.optionButton2.setOnClickListener { onOption2Click() }
        binding.optionButton3.setOnClickListener { onOption3Click() }

        binding.loginButton.setOnClickListener{ onLoginClick() }

        // Setup carousel text
        carouselTexts = AppUtils.getLanguageNames(this)
        // With no language names there is no carousel, and a fixed string is shown instead.
        if (carouselTexts.size > 0) {
            binding.carouselLabel.text = carouselTexts[0]
            scheduleCarouselSwap()
        } else {
            binding.carouselLabel.text = getString(2131886715)
        }
    }

    private fun onLanguageButtonClick() {
        languageOverlay?.show(this)
    }

    /**
     * A null, empty or unchanged tag is ignored. A new tag is persisted, and recreate() builds a
     * fresh instance whose flags start false, so every startup task runs again in the new
     * language.
     */
    override fun onLanguageSelected(languageTag: String?) {
        val persisted = LocaleHelper.getLanguage(this)
        if (!languageTag.isNullOrEmpty() && languageTag != persisted) {
            LocaleHelper.setLocale(this, languageTag)
            recreate()
        }
    }

    /**
     * Plays the auto-login animation and opens the dashboard when it ends.
     */
    private fun onLocalUserDone() {
        Log.d("mydebug","Auto login anim start 2")
        // The logo grows to 1.5 times its size and fades out over 300 ms. The dashboard opens only
        // in the end action, so the screen change follows the animation.
        binding.rightImage.animate()?.alpha(0F)?.scaleX(1.5F)?.scaleY(1.5F)?.setDuration(300L)?.withEndAction{openDashboard() }
    }

    /**
     * Schedules automatic language carousel rotation.
     * Shows different language names sequentially with 4-second intervals.
     */
    private fun scheduleCarouselSwap() {
        // Stops the chain once the activity is destroyed.
        if (isDestroyed) return
        // One carousel cycle is about 4400 ms: a 4000 ms wait, a 200 ms fade-out, the text swap,
        // and a 200 ms fade-in that schedules the next cycle.
        carouselHandler.postDelayed({
            fadeOutCarouselText()
        }, 4000L)
    }

    /**
     * Fades out carousel text with smooth animation before swapping.
     */
    private fun fadeOutCarouselText() {
        // The avatar fades along with the label, but only the label's end action continues the
        // chain.
        binding.avatarImage.animate().alpha(0f).setDuration(200L)
        binding.carouselLabel.animate().alpha(0f).setDuration(200L).withEndAction {
            swapCarouselText()
        }
    }

    /**
     * Swaps carousel text to next in sequence and fades in.
     */
    private fun swapCarouselText() {
        // The modulo wraps the index. With 4 names, carouselIndex 5 shows entry 1. The list is
        // non-empty here because scheduling starts only when it has entries.
        binding.carouselLabel.text = carouselTexts[carouselIndex % carouselTexts.size]
        carouselIndex++
        binding.avatarImage.animate().alpha(1f).setDuration(200L)
        binding.carouselLabel.animate().alpha(1f).setDuration(200L).withEndAction {
            restartCarousel()
        }
    }

    /**
     * Schedules the next carousel swap.
     */
    private fun restartCarousel() {
        scheduleCarouselSwap()
    }

    /**
     * Checks if all initialization tasks are complete and triggers routing if so.
     * Requires Remote Config, billing, online library, services and the license user to be ready.
     */
    private fun tryFinishInitialization() {
        // Called by every startup callback, possibly from background threads. Only the call that
        // finds all five flags true posts the routing.
        if (remoteConfigReady && billingReady && libraryReady && licenseReady
                && servicesReady) {
            // run on main thread to call UI-related helpers
            initialized = true
            Log.d("mydebug","All services initialized")
            runOnUiThread { finishInitializationOnUi() }
        }
    }

    /**
     * Executes final UI routing after all initialization is complete.
     * Runs on the main thread to safely interact with UI components.
     */
    private fun finishInitializationOnUi() {
        // Runs the first routing after startup. finishInitializationLater runs the same routing on
        // later resumes.
        routeAfterLaunch()
    }

    /**
     * Repeats the routing when the activity resumes after initialization has already completed.
     */
    private fun finishInitializationLater() {
        routeAfterLaunch()
    }

    /**
     * Called when an onboarding option is selected by the user.
     * Tracks analytics and navigates to buddy selection for new users.
     */
    private fun onOptionSelected(option: String?) {
        // Track analytics
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_characteristic",
            "selected_language",
            LocaleHelper.getLanguage(this)
        )
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_flow",
            "splash_start",
            "splash_start"
        )
        // Stores the visible label of the chosen button, so the value depends on the language and
        // on remote config.
        AnalyticsTracker.tracker.setUserProperty2(this, "splash_answer", option)

        // This activity is not finished, so going back returns here and onResume routes again.
        val intent = Intent(this, BuddySelectionActivity::class.java)
        intent.putExtra("first_run", true)
        startActivity(intent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }
    private fun onOption1Click() {
        // Each option button passes its current label, which applyOptionLabels set from remote
        // config or from the fallback string.
        onOptionSelected(binding.optionButton1.text.toString())
    }

    private fun onOption2Click() {
        onOptionSelected(binding.optionButton2.text.toString())
    }

    private fun onOption3Click() {
        onOptionSelected(binding.optionButton3.text.toString())
    }

    private fun onLoginClick() {
        openLogin()
    }

    /**
     * Opens the login screen for existing users to sign in.
     */
    private fun openLogin() {
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_characteristic",
            "selected_language",
            LocaleHelper.getLanguage(this)
        )
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_flow",
            "splash_login",
            "splash_login"
        )
        // Opens the login screen over this activity, which stays in the back stack.
        val intent = Intent(this, AuthLoginActivity::class.java)
        startActivity(intent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }

    /**
     * Opens the main dashboard for authenticated users.
     */
    private fun openDashboard() {
        Log.d("mydebug","Open dashboard")
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_characteristic",
            "selected_language",
            LocaleHelper.getLanguage(this)
        )
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_flow",
            "splash_autologin",
            "splash_autologin"
        )
        // Opens the dashboard with a slide-up transition after the auto-login events are logged.
        val intent = Intent(this, LicenseUserDashboardActivity::class.java)
        startActivity(intent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_UP)
    }

    /**
     * Plays the intro video for the selected language in a loop.
     * Once the video is prepared, the logo animation starts.
     */
    private fun playIntroVideo() {
        // Set video resource based on selected language
        val selectedLanguage = LocaleHelper.getLanguage(this)
        var videoPath: String
        // The language picks one of three raw video resources. English, Spanish and unknown tags
        // share one, while Dutch and Slovenian each have their own.
        videoPath = when (selectedLanguage) {
            "en" -> "android.resource://" + getPackageName() + "/2131820599"
            "es" -> "android.resource://" + getPackageName() + "/2131820599"
            "nl" -> "android.resource://" + getPackageName() + "/2131820600"
            "sl" -> "android.resource://" + getPackageName() + "/2131820601"
            else -> "android.resource://" + getPackageName() + "/2131820599"
        }
        val videoUri = Uri.parse(videoPath)
        binding.videoView.setVideoURI(videoUri)
        // Starting the view again on completion makes the video loop for as long as the screen is
        // shown.
        binding.videoView.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp ->
            binding.videoView.start() // Restart video when completed
        })
        // The logo exit, and with it the button fade-in, starts only once the video is prepared to
        // play.
        binding.videoView.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp -> animateSplashLogoOut() })
        binding.videoView.start()

    }
    /**
     * Animates logo shrinking sequence on splash screen.
     *
     * <p>The logo shrinks to zero size after an initial delay; the option
     * buttons start fading in when the animation starts.
     *
     */
    private fun animateSplashLogoOut() {
        // Shrink to zero size after delay
        binding.thumbImage.animate()
            .scaleX(0F)
            .scaleY(0F)
            .setStartDelay(1600L)
            .setDuration(1200L)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction{startButtonsFadeIn() }

    }

    private fun startButtonsFadeIn() {
        // Backgrounds fade from the transparent color to onPrimary, and texts change to primary,
        // over 600 ms. Drawable tints are not animated, so they are set after 200 ms and 100 ms,
        // partway through the fade.
        val transparent = ContextCompat.getColor(this, 2131099698)
        val onPrimary = ContextCompat.getColor(this, 2131099648)
        val primary = ContextCompat.getColor(this, 2131099698)
        val onSurface = ContextCompat.getColor(this, 2131099654)

        // Animate buttons
        ColorAnimations.animateBackgroundTint(binding.optionButton1, transparent, onPrimary, 600L)
        ColorAnimations.animateBackgroundTint(binding.optionButton2, transparent, onPrimary, 600L)
        ColorAnimations.animateBackgroundTint(binding.optionButton3, transparent, onPrimary, 600L)
        ColorAnimations.animateButtonTextColor(binding.optionButton1, primary, 600L)
        ColorAnimations.animateButtonTextColor(binding.optionButton2, primary, 600L)
        ColorAnimations.animateButtonTextColor(binding.optionButton3, primary, 600L)
        Handler(mainLooper).postDelayed({
            tintOptionButtonDrawables(primary)
        }, 200L)
        ColorAnimations.animateTextColor(binding.changeLanguageButton, onSurface, 600L)
        ColorAnimations.animateTextColor(binding.loginButton, onSurface, 600L)
        ColorAnimations.animateTextColor(binding.carouselLabel, onSurface, 600L)
        Handler(mainLooper).postDelayed({
            tintLoginDrawables(onSurface)
        }, 100L)
    }
    /**
     * compoundDrawables returns left, top, right, bottom, so index 2 is the right-hand drawable.
     * The safe calls skip buttons that have none.
     */
    private fun tintOptionButtonDrawables(color: Int) {
        val d1 = binding.optionButton1.compoundDrawables
        d1[2]?.setTint(color)
        val d2 = binding.optionButton2.compoundDrawables
        d2[2]?.setTint(color)
        val d3 = binding.optionButton3.compoundDrawables
        d3[2]?.setTint(color)
    }

    private fun tintLoginDrawables(color: Int) {
        val dl1 = binding.loginButton.compoundDrawables
        dl1[2]?.setTint(color)
        val dl2 = binding.changeLanguageButton.compoundDrawables
        dl2[2]?.setTint(color)
    }


    /**
     * Routing order: first launch, no Firebase user, or no license user leads to onboarding.
     * Otherwise, access to content needs a purchase, a valid promo code or a disabled billing
     * lock, and without one the user goes to billing. Example: a signed-in user with a license, no
     * purchases, an invalid promo code and the lock enabled is sent to the billing screen.
     */
    private fun routeAfterLaunch() {
        // Defaults to true, so an install with no stored value is treated as a first launch. This
        // method only reads the preference.
        firstLaunch = ContentUtils.getBooleanPref(this, "sharedPrefs", "firstLaunch", true)


        // Configure button appearance
        styleSplashButtons()

        // Apply text labels from Remote Config
        val licenseUser = SessionState.instance.licenseUser
        //from remote
        if (RemoteConfigService.isConfigFetched()) {
            // Labels are applied only when remote config was fetched. Otherwise the option buttons
            // stay hidden, as styleSplashButtons left them.
            applyOptionLabels()
        }

        // Get Firebase current user for auth checks
        val authInstance = FirebaseAuth.getInstance()

        // Routing logic based on user state
        if (firstLaunch || authInstance.currentUser == null || licenseUser == null) {
            // First-time users or not authenticated
            if (firstLaunch) {
                AnalyticsTracker.tracker.setUserProperty2(this, "new_user", "new_user")
            }
            // The header fades out and stops taking input, the video starts, and any Firebase user
            // is signed out. A session signed in without a loaded license user therefore starts
            // again from onboarding.
            binding.headerLayout.animate().alpha(0f).setDuration(200L)
            binding.headerLayout.isClickable = false
            binding.headerLayout.isFocusable = false
            playIntroVideo()
            authInstance.signOut()
            AnalyticsTracker.tracker.logIntEvent(this, "user_characteristic", "new_user", 5)

        }
        else {
            //First check if user has passed the subscription fee
            AnalyticsTracker.tracker.clearUserProperty(this, "new_user")
            // Any one of three conditions is enough: a restored purchase, a valid promo code on
            // the license, or the billing lock turned off in remote config.
            if (!PurchaseManager.purchases.isEmpty() || GlobalVars.getInstance().isValidPromoCode(licenseUser.promoCode) || !RemoteConfigService.isOnboardingBillingLockEnabled()) {
                //check if it has already selected some local user
                val lastSelectedUserID = ContentUtils.getStringPref(this, "sharedPrefs", "lastLocalUserSelected")
                // A stored last-selected local user is looked up by document id. Without one, the
                // first local user is chosen, if there is any.
                if (lastSelectedUserID != "") {
                    licenseUser.selectedUser = licenseUser.findLocalUserByDocumentID(lastSelectedUserID)
                } else { //only default local user
                    if (licenseUser.localUsers.size > 0) licenseUser.selectedUser = licenseUser.localUsers[0]
                }
                // The selected user's data is loaded before the dashboard opens. Success and
                // failure both go on to the exit animation.
                if (licenseUser.selectedUser != null) {
                    // Falls back to "" when no license user or document id is set.
                    val licenseUserID = SessionState.instance.licenseUser?.documentId?:""
                    FirestoreRepository.loadLocalUsers(applicationContext, licenseUser.selectedUser!!, licenseUserID, { localUser ->
                        Log.d("mydebug","Local user loaded successfully")
                        onLocalUserDone()
                    }, {
                        Log.d("mydebug","Local user failed to load on splash")
                        onLocalUserDone()
                    })

                } else {
                    // With no local user selected, the exit animation starts at once.
                    onLocalUserDone()
                }
            } else {
                // Marks the billing screen as opened from the splash screen, with a cross-fade
                // transition.
                val billingIntent = Intent(this, BillingActivityNew::class.java)
                billingIntent.putExtra("fromSplash", true)
                startActivity(billingIntent)
                TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
            }
        }

    }

    /**
     * Shows the thumb image at full scale and sets the option buttons' background, text and
     * drawable colors to fixed starting colors before hiding them. startButtonsFadeIn later
     * animates those colors.
     */
    private fun styleSplashButtons() {
        val superLiteColor = getColor(2131099698)
        val transparass = getColor(2131100186)
        val superLiteColorStateList = ColorStateList.valueOf(superLiteColor)
        binding.thumbImage.visibility = View.VISIBLE
        binding.thumbImage.scaleX = 1f
        binding.thumbImage.scaleY = 1f

        binding.loginButton.compoundDrawables[2]?.setTint(superLiteColor)
        binding.changeLanguageButton.compoundDrawables[2]?.setTint(superLiteColor)
        binding.loginButton.setTextColor(superLiteColor)
        binding.changeLanguageButton.setTextColor(superLiteColor)
        binding.carouselLabel.setTextColor(getColor(2131099698))
        // Apply to all three buttons
        binding.optionButton1.backgroundTintList = superLiteColorStateList
        binding.optionButton2.backgroundTintList = superLiteColorStateList
        binding.optionButton3.backgroundTintList = superLiteColorStateList
        binding.optionButton1.setTextColor(transparass)
        binding.optionButton2.setTextColor(transparass)
        binding.optionButton3.setTextColor(transparass)
        binding.optionButton1.compoundDrawables[2]?.setTint(transparass)
        binding.optionButton2.compoundDrawables[2]?.setTint(transparass)
        binding.optionButton3.compoundDrawables[2]?.setTint(transparass)
        binding.optionButton1.visibility= View.GONE
        binding.optionButton2.visibility= View.GONE
        binding.optionButton3.visibility= View.GONE
    }

    /**
     * Applies onboarding question and button labels from language-specific Remote Config.
     * Each language can have different questions and answer options configured.
     */
    private fun applyOptionLabels() {
        // Reveals the buttons bottom-up, with each shown button adding 200 ms to the next one's
        // start delay. Example: with buttons 3 and 1 shown and 2 hidden, button 3 fades in at 0 ms
        // and button 1 at 200 ms.
        val langTag = LocaleHelper.getLanguage(this)

        // Set question
        binding.subtitleText.text = RemoteConfigService.getSplashQuestion(langTag)

        // Get answers for the language and the visibility of each option
        val a1 = RemoteConfigService.getSplashAnswer(langTag, 0)
        val a2 = RemoteConfigService.getSplashAnswer(langTag, 1)
        val a3 = RemoteConfigService.getSplashAnswer(langTag, 2)
        // Whether an option is enabled does not depend on the language, while its text does. An
        // option is shown only when it is enabled and its text is non-empty.
        val show1 = RemoteConfigService.isSplashAnswerEnabled(0)
        val show2 = RemoteConfigService.isSplashAnswerEnabled(1)
        val show3 = RemoteConfigService.isSplashAnswerEnabled(2)


        // Apply with staggered animations
        var delayOffset = 0L

        if (show3 && a3 !="") {
            binding.optionButton3.text = a3
            binding.optionButton3.visibility = View.VISIBLE
            binding.optionButton3.alpha = 0F
            binding.optionButton3.animate().alpha(1f).setDuration(200)
            delayOffset += 200
        } else {
            binding.optionButton3.visibility = View.GONE
        }

        if (show2 && a2 !="") {
            binding.optionButton2.text = a2
            binding.optionButton2.visibility = View.VISIBLE
            binding.optionButton2.alpha = 0F
            binding.optionButton2.animate().alpha(1f).setStartDelay(delayOffset).setDuration(200)
            delayOffset += 200
        } else {
            binding.optionButton2.visibility = View.GONE
        }

        if (show1 && a1 != "") {
            binding.optionButton1.text = a1
            binding.optionButton1.visibility = View.VISIBLE
            binding.optionButton1.alpha = 0F

            binding.optionButton1.animate().alpha(1f).setStartDelay(delayOffset).setDuration(200)
        } else {
            binding.optionButton1.visibility = View.GONE
        }

        // Final fallback: only Start button
        if (!(show1 && a1 != "") && !(show2 && a2 != "") && !(show3 && a3 != "")) {
            // Used when no option passes. The question and the first button get fixed strings, and
            // only that button fades in.
            binding.subtitleText.text = getString(2131886785)
            binding.optionButton1.text = getString(2131886210)
            binding.optionButton1.visibility = View.VISIBLE
            binding.optionButton1.alpha = 0F
            binding.optionButton1.animate().alpha(1f).setDuration(200)
        }
    }

    companion object

}

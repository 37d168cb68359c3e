/*
 * Runs the account-creation form. An email field, a password field and a terms checkbox appear in
 * turn as input becomes valid. The form then either registers or links an email account through
 * AuthManager, or skips and signs in anonymously. Every field or checkbox change goes through
 * updateStep, which picks a Step, and showStep then fades views and turns the submit button on or
 * off. AuthManager reports back through the AuthCallback overrides. On success a license user is
 * created or fetched in Firestore and stored in SessionState.instance, and continueAfterSignUp
 * loads the online library before navigateToDashboard closes the screen. Each error path hides
 * loadingOverlay, re-enables actionButton and shows a TopToast.
 */
package si.alvovel.kobi.kobi.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import callbacks.ToastHost
import app.ui.binding.FormWithCheckBoxBinding
import app.dialog.VideoPlayerDialog
import app.firestore.AnalyticsTracker
import app.firestore.AuthManager
import app.firestore.CoverCache
import app.firestore.FirestoreRepository
import app.firestore.OnlineLibrary2
import app.firestore.OnlineLibrary
import app.firestore.PurchaseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.model.Book
import app.model.GlobalVars
import app.model.MailerLiteUser
import app.model.SessionState
import app.model.UserProfile
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel
import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField3
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService
import app.books.TopToast
import app.ui.AppUtils
import app.ui.CollectionDownloader
import app.ui.ContentUtils
import app.ui.LocaleHelper
import app.ui.TransitionUtils
import app.ui.UiUtils

/**
 * The activity is the delegate for both text fields, under the tags "email_tag" and
 * "password_tag". It is also the callback passed to signInAnonymously, registerAccount and
 * linkAccount, so their results arrive in the overrides below.
 */
class AuthCreateAccountActivity : MyActivityWrapper(), KobiTextField3.KobiTextFieldDelegate, AuthManager.AuthCallback,
    ToastHost {

    companion object {
    }

    /**
     * Later steps show everything earlier ones do plus one more element, and only COMPLETE enables
     * the submit button.
     */
    enum class Step { EMAIL, PASSWORD, TERMS, COMPLETE }

    private lateinit var binding: FormWithCheckBoxBinding
    /**
     * Built in setupViews and shown while a network call runs; every failure path hides it with
     * hideDelayed(0).
     */
    private var loadingOverlay: CollectionDownloader? = null
    /**
     * Read from the "first_run" extra. When true, finishLicenseSetup may create a local profile
     * and navigateToDashboard clears the first-run prefs.
     */
    private var isFirstRun = false
    /**
     * Read from "came_from_the_app". When true, back and skip close this screen instead of going
     * to login, and a successful link just finishes.
     */
    private var cameFromApp = false
    private var pendingText = ""

    // MARK: Response methods
    override fun onLoginError(error: AuthManager.LoginError?) {
        // Also called with null by createUserWithDocId and registerUser when Firestore fails, so
        // the error value is not used and the toast always shows the network-error text.
        super.onLoginError(error)
        // Undoes the disable done in skipSignUp so the user can try again.
        binding.actionButton.isClickable = true
        loadingOverlay?.hideDelayed(0)
        val toast = TopToast(
            this,
            null,
            binding.footer,
            getString(R.string.txtNetworkError),
            binding.topToastBottomLimit,
            ""
        )
        toast.setType(TopToast.Type2.ERROR)
        toast.setDuration(TopToast.Duration.LONG)
        toast.show()
    }

    override fun onRegisterSuccess(email: String) {
        super.onRegisterSuccess(email)
        // The email argument is ignored. The account comes from FirebaseAuth's current user, and
        // registerUser runs only when that user is non-null.
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            registerUser(user)
        }
    }

    override fun onLinkSuccess(user: FirebaseUser?) {
        // Reached after submitSignUp linked an anonymous account, so the license document already
        // exists and only its user id field is switched to the email.
        super.onLinkSuccess(user)

        // Update the users field in firestore
        val documentId = SessionState.instance.licenseUser?.documentId ?: ""
        val email = user?.email ?: ""
        FirestoreRepository.linkEmailToAccount(
            email, documentId,
            onSuccess = {
                SessionState.instance.licenseUser?.userId = email
                ContentUtils.removePref(this, "sharedPrefs", "tempAccountDocId")

                if (cameFromApp) {
                    // Coming from the app, the session already holds the license user, so the
                    // screen just closes.
                    finish()
                    TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
                } else {
                    // Otherwise the linked document is reloaded from Firestore, and
                    // createUserWithDocId carries on into continueAfterSignUp.
                    createUserWithDocId(documentId)
                }
            },
            onError = {
                loadingOverlay?.hideDelayed(0)

                // Show error toast
                val toast = TopToast(
                    this,
                    null,
                    binding.footer,
                    getString(R.string.txtNetworkError),
                    binding.topToastBottomLimit,
                    ""
                )
                toast.setDuration(TopToast.Duration.SHORT)
                toast.show()
                binding.actionButton.isClickable = true
            }
        )
    }

    override fun onAnonymousSignIn(user: FirebaseUser?) {
        // Result of skipSignUp.
        super.onAnonymousSignIn(user)

        // Check if a temporary doc ID was stored on this device
        val docIdOnDevice = ContentUtils.getStringPref(this, "sharedPrefs", "tempAccountDocId")
        // Example: a device that skipped before has its doc id saved by finishLicenseSetup, so the
        // pref is non-empty and that existing document is fetched instead of a second one being
        // created.
        if (docIdOnDevice != "") {
            createUserWithDocId(docIdOnDevice)
        } else {

            // Analytics
            val bundle = Bundle()
            val appLanguage = LocaleHelper.getLanguage(this)
            bundle.putString("signup_type", "Anonymous")
            bundle.putString("app_language", appLanguage)
            // The sign_up event is logged only when a new anonymous account is about to be
            // registered, not when a stored document is reused.
            AnalyticsTracker.tracker.logEvent2(this, "sign_up", bundle)

            // Register a new account for this anonymous user
            if (user != null) {
                registerUser(user)
            }
        }
    }

    override fun onCredentialError(error: AuthManager.CredentialError?) {
        // Logs account_created with 1 here, while navigateToDashboard logs it with 0.
        AnalyticsTracker.tracker.logIntEvent(this, "user_characteristic", "account_created", 1)
        binding.actionButton.isClickable = true
        super.onCredentialError(error)
        loadingOverlay?.hideDelayed(0)

        // The error is nullable, so a null value falls to the else branch and gets the generic
        // network text.
        val toastText = when (error) {
            AuthManager.CredentialError.EMAIL_INVALID -> getString(R.string.errorInvalidEmail)
            AuthManager.CredentialError.PASSWORD_EMPTY -> getString(R.string.errorPasswordEmpty)
            AuthManager.CredentialError.CONFIRM_PASSWORD_EMPTY -> getString(R.string.errorPasswordEmpty)
            AuthManager.CredentialError.EMAIL_ALREADY_IN_USE -> getString(R.string.errorEmailInUse)
            AuthManager.CredentialError.PASSWORD_MISMATCH -> getString(R.string.txtNetworkError)
            AuthManager.CredentialError.WEAK_PASSWORD -> getString(R.string.errorWeakPassword)
            AuthManager.CredentialError.NETWORK_ERROR -> getString(R.string.txtNetworkError)
            AuthManager.CredentialError.UNKNOWN_ERROR -> getString(R.string.txtNetworkError)
            else -> getString(R.string.txtNetworkError)
        }

        val toast = TopToast(
            this,
            null,
            binding.footer,
            toastText,
            binding.topToastBottomLimit,
            ""
        )
        toast.setType(TopToast.Type2.ERROR)
        toast.setDuration(TopToast.Duration.LONG)
        toast.show()
    }

    // MARK: KobiTextField methods
    override fun onTextFieldChanged(editable: Editable?, fieldTag: String) {
        // Either field can change which step applies, so both re-run the whole check.
        when (fieldTag) {
            "email_tag" -> updateStep()
            "password_tag" -> updateStep()
            else -> Log.e("auth", "Invalid KobiTextField3 delegate tag: $fieldTag")
        }
    }

    override fun onTextFieldDone(fieldTag: String) {
        // The keyboard's done action on the password field submits directly. submitSignUp still
        // returns early if the terms box is unticked.
        when (fieldTag) {
            "password_tag" -> submitSignUp()
            else -> {
            }
        }
    }

    // MARK: Override methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FormWithCheckBoxBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Analytics stuff
        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_flow",
            "create_account_screen_view",
            "create_account_screen_view"
        )

        // Check if this is the first run
        isFirstRun = intent.getBooleanExtra("first_run", false)
        cameFromApp = intent.getBooleanExtra("came_from_the_app", false)

        // Keyboard config
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Setup
        setupViews()

        // Auto-skip the create screen once if it's disabled remotely and we didn't come from the app
        val hasAutoSkipped = ContentUtils.getBooleanPref(this, "sharedPrefs", "autoSkippedCreate", false)
        // Runs at most once on this device: the flag is written to sharedPrefs before skipSignUp.
        // Example: with the screen disabled remotely, the first visit (flag false) signs in
        // anonymously, and any later visit shows the form.
        if (!cameFromApp && !RemoteConfigService.shouldShowCreateScreen() && !hasAutoSkipped) {

            // Use auto-skipping
            loadingOverlay?.showImmediately()
            ContentUtils.putBooleanPref(this, "sharedPrefs", "autoSkippedCreate", true)
            skipSignUp()
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-enable the skip button that might have been disabled when skipSignUp was called
        binding.actionButton.isClickable = true

        // Re-set the text of the email field
        val currentText = binding.field.fieldText
        // Writes a different value first, so the second write always changes the content back to
        // currentText instead of setting an identical value.
        binding.field.setTextToField(currentText + " ")
        binding.field.setTextToField(currentText)

        // Update the form state
        updateStep()
    }

    override fun onBackPressed() {
        // First run or coming from the app closes the screen; otherwise the user goes to login and
        // the email is carried over.
        if (isFirstRun || cameFromApp) {
            finish()
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
        } else {
            navigateBackToLogin()
        }
    }

    override fun onPause() {
        super.onPause()
        UiUtils.hideKeyboard(this)
    }

    // MARK: Private UI methods
    private fun setupViews() {
        // Attached to the panel, which covers the form while a call is pending.
        loadingOverlay = CollectionDownloader(this, binding.panel, null)

        // Start hidden
        binding.textFieldPassword.visibility = View.INVISIBLE
        binding.termsCheckboxContainer.visibility = View.INVISIBLE

        // Disable the submit button
        disableSubmitButton()

        // Set up EditText delegate (to listen to changes)
        binding.field.attachDelegate(this, "email_tag")
        binding.textFieldPassword.attachDelegate(this, "password_tag")

        // Check language code so we can show the correct icon
        val languageCode = LocaleHelper.getLanguage(this)
        // Any language other than "sl" gets the warning icon in place of the layout's default
        // image.
        if (languageCode != "sl") {
            binding.image.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.ic_warning_24
                )
            )
        }

        // Create clickable links for the terms and conditions
        setupTermsLinks()

        // Set checkbox listener
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            updateStep()
            // Dismiss the keyboard
            if (isChecked) {
                UiUtils.hideKeyboard(this)
            }
        }

        // Set click listeners
        binding.label.setOnClickListener { navigateBackToLogin() }
        // actionButton is the skip control; it is disabled in skipSignUp and re-enabled on resume
        // or on errors.
        binding.actionButton.setOnClickListener { skipSignUp() }
        binding.whyAccountContainer.setOnClickListener { showVideoDialog() }
        binding.panel.setOnClickListener { UiUtils.hideKeyboard(this) }
        binding.button.setOnClickListener { submitSignUp() }

        // Show the video dialog after a short delay
        val handler = Handler(Looper.getMainLooper())
        // After 1000 ms the dialog is attempted only if remote config shows this screen.
        // showVideoDialog then also requires "sl" and a network connection.
        handler.postDelayed({ if (RemoteConfigService.shouldShowCreateScreen()) showVideoDialog() }, 1000)
    }

    /**
     * The agreement string carries annotation spans with key "name" and value "terms" or
     * "privacy", and each one becomes a ClickableSpan over the same character range.
     */
    private fun setupTermsLinks() {

        // Create two clickable links for privacy policy and terms and conditions

        // Let's get the translated text
        val spannedString = getText(R.string.createAccountAgreement) as SpannedString
        val annotations = spannedString.getSpans(0, spannedString.length, Annotation::class.java)

        // Swap the plain text "terms" and "privacy" for clickable links
        val spannableString = SpannableString(spannedString)
        for (annotation in annotations) {
            if (annotation.key == "name") {
                spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true // add underline to make it obvious it's a link
                        }

                        override fun onClick(textView: View) {
                            // An annotation with any other value becomes a link that does nothing
                            // when tapped.
                            when (annotation.value) {
                                "terms" -> {
                                    val title = getString(R.string.btnTermsConditions)
                                    val url = getString(R.string.txtTermsUrl)
                                    openInWebView(title, url)
                                }

                                "privacy" -> {
                                    val title = getString(R.string.btnPrivacyPolicy)
                                    val url = getString(R.string.txtPrivacyUrl)
                                    openInWebView(title, url)
                                }
                            }
                        }
                    },
                    spannedString.getSpanStart(annotation),
                    spannedString.getSpanEnd(annotation),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // Show the translated text
        binding.text.setText(spannableString)
        // Without LinkMovementMethod the spans would not receive taps. The transparent highlight
        // stops the pressed link from being tinted.
        binding.text.movementMethod = LinkMovementMethod.getInstance()
        binding.text.highlightColor = Color.TRANSPARENT
    }

    private fun showVideoDialog() {
        // The checks run in order: "sl" and online opens the dialog, and any offline case shows
        // the network toast. An offline user in another language, for instance when the delayed
        // call in setupViews fires, also sees the toast.
        val online = AppUtils.isNetworkAvailable(this)
        val isInSlovenia = LocaleHelper.getLanguage(this) == "sl"

        // We want to show the video dialog only if the language is slovene AND the internet is up
        if (isInSlovenia && online) {

            val vidLink = "https://vimeo.com/703708504"
            val title = getString(R.string.txtCreateAccountVideoTitle)

            with(VideoPlayerDialog.Companion) { newInstance(vidLink, title) }.show(supportFragmentManager, "vimeo")

        } else if (!online) {
            Log.d("auth", "Not showing video because internet connection is down")

            // Show error toast
            val toastText = getString(R.string.txtNetworkError)

            val toast = TopToast(
                this,
                null,
                binding.footer,
                toastText,
                binding.topToastBottomLimit,
                ""
            )
            toast.setDuration(TopToast.Duration.SHORT)
            toast.show()

        } else {
            Log.d("auth", "Not showing video because language is not slovene")
        }
    }

    private fun navigateBackToLogin() {

        // Remember the email for the login screen
        val email = binding.field.fieldText.trim().lowercase()
        // Only a valid address is saved, so a half-typed email does not overwrite the previous
        // one.
        if (AuthManager.getInstance().isValidEmail(email)) {
            ContentUtils.putStringPref(this, "sharedPrefs", "lastEmailUsedForLogin", email)
        }

        // Move back to the login activity
        val intent = Intent(this, AuthLoginActivity::class.java)
        // Coming from the app, the flag is passed on to login. Otherwise CLEAR_TOP with SINGLE_TOP
        // reuses an existing login instance in the task instead of stacking a new one.
        if (cameFromApp) {
            intent.putExtra("came_from_the_app", true)

        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
        finish()
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_RIGHT)
    }

    private fun disableSubmitButton() {
        binding.button.backgroundTintList = ColorStateList.valueOf(getColor(R.color.inactive))
        binding.button.setTextColor(getColor(R.color.inactiveText))
        // Clickability is set along with the colours, so a disabled button ignores taps even
        // though it stays visible.
        binding.button.isClickable = false
    }

    private fun enableSubmitButton() {
        binding.button.backgroundTintList = ColorStateList.valueOf(getColor(R.color.accent))
        binding.button.setTextColor(getColor(R.color.textHighlight))
        binding.button.isClickable = true
    }

    // MARK: Fancy STEP methods
    // We use updateStep() to fill in the state of the form

    private fun showStep(step: Step) {
        // Each branch sets the state of every element it manages, so repeated calls with the same
        // step are harmless; the fade helpers skip views already moving the requested way.
        when (step) {
            Step.EMAIL -> {
                // Show only 1 form field
                fadeOutView(binding.textFieldPassword)
                fadeOutView(binding.termsCheckboxContainer)
                disableSubmitButton()
                fadeInView(binding.whyAccountContainer)
            }

            Step.PASSWORD -> {
                // Show both form fields
                fadeOutView(binding.termsCheckboxContainer)
                fadeOutView(binding.whyAccountContainer)
                disableSubmitButton()
                fadeInView(binding.textFieldPassword)
            }

            Step.TERMS -> {
                // Show both form fields and the checkbox
                fadeOutView(binding.whyAccountContainer)
                disableSubmitButton()
                fadeInView(binding.termsCheckboxContainer)
                fadeInView(binding.textFieldPassword)
            }

            Step.COMPLETE -> {
                // Show both form fields, the checkbox and enable the submit button
                fadeInView(binding.textFieldPassword)
                fadeInView(binding.termsCheckboxContainer)
                enableSubmitButton()
                // COMPLETE is the only step that removes the why-account container with GONE,
                // freeing its space. The other steps leave it INVISIBLE.
                fadeOutView(binding.whyAccountContainer, true)
            }
        }
    }

    /**
     * The guard means any view with nonzero alpha is left alone, whether fully shown or mid
     * fade-out. Example: a view fading out at alpha 0.4 is not brought back until it reaches 0.
     * Callers ignore the returned flag.
     */
    private fun fadeInView(view: View): Boolean {

        // If it's already fading in, do nothing
        if (view.alpha > 0) return false

        // Animate
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).duration = 200
        return true
    }

    /**
     * The mirror guard: a view mid fade-in, say at alpha 0.5, is not faded out. Visibility changes
     * only when the animation ends, so the view stays tappable while it fades.
     */
    private fun fadeOutView(view: View, gone: Boolean = false) {

        // If it's already fading out, do nothing
        if (view.alpha < 1) return

        // Animate
        view.animate().alpha(0f).setDuration(200).withEndAction {
            if (gone) view.visibility = View.GONE
            else view.visibility = View.INVISIBLE
        }
    }

    /**
     * Each condition is checked only if the one before passed. Example: a valid email with a
     * password that fails isValidPassword gives PASSWORD whatever the checkbox says; email,
     * password and checkbox all passing gives COMPLETE.
     */
    private fun updateStep() {
        val email = binding.field.fieldText.trim().lowercase()
        val password = binding.textFieldPassword.fieldText
        val isChecked = binding.checkBox.isChecked

        if (AuthManager.getInstance().isValidEmail(email)) {
            if (AuthManager.getInstance().isValidPassword(password)) {
                if (isChecked) {
                    showStep(Step.COMPLETE)
                } else {
                    showStep(Step.TERMS)
                }
            } else {
                showStep(Step.PASSWORD)
            }
        } else {
            showStep(Step.EMAIL)
        }
    }

    // MARK: Logic methods
    private fun openInWebView(linkTitle: String, url: String) {
        // Only opens the web view with a title and URL passed as extras.
        val intent = Intent(this, WebViewActivity::class.java)
            .putExtra("url_extra", url)
            .putExtra("title_extra", linkTitle)
        startActivity(intent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
    }

    private fun createUserWithDocId(documentId: String) {

        // Temporarily set to an empty LicenseUser
        SessionState.instance.licenseUser = LicenseUserModel()

        // Do network call on background thread
        MainScope().launch(Dispatchers.IO) {
            // The last-login update's result is ignored in both branches, and continueAfterSignUp
            // runs without waiting for it.
            FirestoreRepository.fetchLicenseUser(
                documentId,
                onSuccess = {
                    SessionState.instance.licenseUser = it

                    it.checkReadingTimeCounter(applicationContext)

                    // Update last login date
                    FirestoreRepository.updateLastLogin(
                        it.documentId,
                        onSuccess = { // No action needed
                        },
                        onError = { // No action needed
                        }
                    )

                    // Handle the remaining login code
                    continueAfterSignUp()
                },
                onError = {
                    onLoginError(null)
                })
        }
    }

    private fun registerUser(user: FirebaseUser) {

        // Update the username
        val username =
            if (user.isAnonymous) {
                // Anonymous users are identified by uid, email users by their address; this
                // becomes userId on the new license user.
                user.uid ?: ""

            } else {
                user.email ?: ""
            }

        // Set initial fields
        val licenseUser = LicenseUserModel()
        licenseUser.billingStatus = PurchaseStatus.instance.status
        licenseUser.bonusReadingMins = 0
        licenseUser.dateCreated = Timestamp.now()
        licenseUser.language = LocaleHelper.getLanguage(applicationContext)
        licenseUser.lastLogin = Timestamp.now()
        licenseUser.userId = username
        licenseUser.promoCode = ""
        licenseUser.purchaseDate = null
        licenseUser.readingTime = 0
        // A new account starts with the global default reading minutes, no bonus minutes, zero
        // reading time and no promo code or purchase date.
        licenseUser.standardReadingMins = GlobalVars.getInstance().newUserReadingMinutes
        licenseUser.reportUnsubscribed = false

        // Do network call on background thread
        MainScope().launch(Dispatchers.IO) {
            // Sends the auth uid with the prepared model. On success the stored model, now
            // carrying its documentId, goes to finishLicenseSetup.
            FirestoreRepository.createLicenseUser(
                user.uid,
                licenseUser,
                onSuccess = { finishLicenseSetup(it, user.isAnonymous) },
                onError = {
                    onLoginError(null)
                }
            )
        }
    }

    /**
     * Reached only from registerUser's success callback.
     */
    private fun finishLicenseSetup(licenseUser: LicenseUserModel, isAnonymous: Boolean) {
        // Set the "user_onboarded" flag
        ContentUtils.putBooleanPref(this, "sharedPrefs", "user_onboarded", true)

        // Store the user
        SessionState.instance.licenseUser = licenseUser
        // Refreshes purchase status now that the session holds the new license user.
        PurchaseStatus.instance.updateUserStatus(this)

        // Check if we created a local user
        val selectedImageIndex = ContentUtils.getIntPref(this, "sharedPrefs", "firstRunBuddyIndex", 0)
        val name =
            ContentUtils.getStringPrefWithDefault(this, "sharedPrefs", "firstRunName", "")

        // Update anonymous pref
        if (isAnonymous) {
            ContentUtils.putStringPref(
                this,
                "sharedPrefs",
                "tempAccountDocId",
                licenseUser.documentId
            )
        }

        // Create a local user if there was a name value entered
        if (isFirstRun && name != "") {
            var localUser = UserProfile(
                "",
                name,
                ArrayList<Book>(),
                selectedImageIndex
            )

            // Set the user's language
            val language = LocaleHelper.getLanguage(this)
            localUser.readingLanguage = language

            // Add the user
            val documentId = licenseUser.documentId
            MainScope().launch(Dispatchers.IO) {
                FirestoreRepository.createLocalUser(
                    applicationContext,
                    localUser,
                    documentId,
                    onSuccess = { userAdded ->
                        SessionState.instance.licenseUser?.localUsers?.add(userAdded)
                        binding.actionButton.isClickable = true
                        continueAfterSignUp()
                    },
                    onError = {
                        binding.actionButton.isClickable = true
                        continueAfterSignUp()
                    })
            }
        } else {
            continueAfterSignUp()
        }


    }

    private fun continueAfterSignUp() {

        // Check if we have a saved promocode
        val tempPromoCode = ContentUtils.getStringPref(this, "sharedPrefs", "temp_promo_code")
        // A null pref and an empty string both skip the promo step.
        if (SessionState.instance.licenseUser != null && tempPromoCode != null) {
            if (tempPromoCode != "") {

                // Apply the promo code
                FirestoreRepository.updatePromoCode(
                    promoCode = tempPromoCode,
                    licenseUserDocId = SessionState.instance.licenseUser?.documentId ?: "",
                    onSuccess = {
                        SessionState.instance.licenseUser?.promoCode = tempPromoCode
                        PurchaseStatus.instance.updateUserStatus(this)

                        // Set the code_redeemed user property
                        AnalyticsTracker.tracker.setUserProperty2(
                            this,
                            "code_redeemed",
                            "code_redeemed"
                        )

                        // Delete the pref
                        ContentUtils.removePref(this, "sharedPrefs", "temp_promo_code")
                    },
                    onError = {

                    })
            }
        }

        // Register to MailerLite
        AnalyticsTracker.tracker.addToAppGroup(this, MailerLiteUser(this))

        // Prefetch the books
        CoverCache.instance.prefetchReferences()

        // Launch the libraryLoader
        if (RemoteConfigService.shouldUseLegacyBookDb()) {

            // Load the online library
            OnlineLibrary2.init(applicationContext) {

                // The library was loaded or timed out. Either way, we can navigate to the Dashboard now
                navigateToDashboard()
            }
        } else {

            // Load the online library
            OnlineLibrary.initialize(applicationContext) {

                // The library was loaded or timed out. Either way, we can navigate to the Dashboard now
                navigateToDashboard()
            }
        }
    }

    private fun navigateToDashboard() {

        // Log account creation success
        AnalyticsTracker.tracker.logIntEvent(this, "user_characteristic", "account_created", 0)

        // Log account creation success in the user flow
        AnalyticsTracker.tracker.logStringEvent(this, "user_flow", "account_created", "account_created")

        val intent = Intent(this, LicenseUserDashboardActivity::class.java)

        // If this is the first run
        if (isFirstRun) {

            // Remove the "first run" flag
            ContentUtils.putBooleanPref(this, "sharedPrefs", "firstLaunch", false)
            ContentUtils.removePref(this, "sharedPrefs", "firstRunName")
            ContentUtils.removePref(this, "sharedPrefs", "firstRunBuddyIndex")

        } else {
            // Tell the dashboard that a new account was created
            intent.putExtra("new account created", true)
        }

        // Open the dashboard
        startActivity(intent)
        // Finishing removes this screen, so back from the dashboard does not return to the form.
        finish()
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }

    /**
     * Can be reached from the done key without the COMPLETE step, so the terms check here is what
     * stops an unagreed submit.
     */
    private fun submitSignUp() {
        UiUtils.hideKeyboard(this)

        // Get form contents
        val email = binding.field.fieldText.trim().lowercase()
        val password = binding.textFieldPassword.fieldText

        // Check if terms agreed to
        if (!binding.checkBox.isChecked) {
            return
        }

        // The overlay stays up until a callback either navigates away or hides it on error.
        loadingOverlay?.showImmediately()

        // Check if we have an anonymous user
        if (AuthManager.getInstance().isAnonymous) {

            // Analytics
            val bundle = Bundle()
            val appLanguage = LocaleHelper.getLanguage(this)
            bundle.putString("signup_type", "Link")
            bundle.putString("app_language", appLanguage)
            AnalyticsTracker.tracker.logEvent2(this, "sign_up", bundle)

            // Link anonymous account to new account (with email and password)
            AuthManager.getInstance().linkAccount(this, email, password)

        } else {

            // Analytics
            val bundle = Bundle()
            val appLanguage = LocaleHelper.getLanguage(this)
            bundle.putString("signup_type", "Email")
            bundle.putString("app_language", appLanguage)
            AnalyticsTracker.tracker.logEvent2(this, "sign_up", bundle)

            // Register new account
            AuthManager.getInstance().registerAccount(this, email, password)
        }
    }

    /**
     * Signs in anonymously unless the user is both signed in and came from the app. Example:
     * signed in but arriving on first run still signs in anonymously, while signed in from the app
     * just closes.
     */
    private fun skipSignUp() {
        // Disable the button
        binding.actionButton.isClickable = false

        if (!AuthManager.getInstance().isSignedIn || !cameFromApp) {
            // Anonymously sign in
            loadingOverlay?.showImmediately()
            AuthManager.getInstance().signInAnonymously(this)

        } else {
            finish()
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
        }
    }
}

/*
 * Runs the email-and-password login screen and decides where a signed-in user goes next.
 * Keystrokes in either field restyle the login button; submitting trims and lowercases the email,
 * shows the loading overlay and hands both values to AuthManager, which answers through
 * onLoginSuccess or onLoginError on this activity. After a successful sign-in the license user is
 * loaded from Firestore. Users caught by the onboarding billing lock go to billing; everyone else
 * waits for the online library to load before reaching the dashboard. The came_from_the_app extra,
 * read in onCreate before setupViews runs, changes the back transition, whether opening account
 * creation closes this screen, and whether the register link is hidden.
 */
package si.alvovel.kobi.kobi.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import app.billing.PurchaseManager
import app.books.TopToast
import app.firestore.AnalyticsTracker
import app.firestore.AuthManager
import app.firestore.AuthManager.LoginError
import app.firestore.CoverCache
import app.firestore.FirestoreRepository
import app.firestore.OnlineLibrary
import app.firestore.OnlineLibrary2
import app.model.GlobalVars
import app.model.SessionState
import app.ui.CollectionDownloader
import app.ui.ContentUtils
import app.ui.TransitionUtils
import app.ui.UiUtils
import app.ui.binding.FormWithLinearLayoutBinding
import com.google.firebase.auth.FirebaseUser
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel
import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField3
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService

public class AuthLoginActivity : MyActivityWrapper(), AuthManager.AuthCallback, KobiTextField3.KobiTextFieldDelegate {

    // Views
    private lateinit var binding: FormWithLinearLayoutBinding

    // Objects
    var loadingOverlay: CollectionDownloader? = null
        /**
         * Assigned only in setupViews, so it stays null until then and every ?. call on it before
         * that does nothing.
         */
        private set
    /**
     * Read from the came_from_the_app extra in onCreate and false when the extra is absent;
     * setupViews reads it once for the billing lock, while the back handler and openCreateAccount
     * read it each time they run.
     */
    private var cameFromTheApp: Boolean = false

    /**
     * Passes the flag on so the next screen sees the same origin. This screen is finished only
     * when the flag is true; otherwise it stays under account creation, and pressing back there
     * returns here.
     */
    private fun openCreateAccount() {
        val intent = Intent(this,  AuthCreateAccountActivity::class.java)
        intent.putExtra("came_from_the_app", cameFromTheApp)
        startActivity(intent)
        if (cameFromTheApp) finish()
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }

    private fun openResetPassword() {
        startActivity(Intent(this, AuthResetPasswordActivity::class.java))
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }

    private fun submitLogin() {
        val email = binding.field.fieldText.trim().lowercase(Locale.ROOT)
        val password = binding.field2.fieldText
        loadingOverlay?.showImmediately()
        AuthManager.getInstance().signIn(this, email, password)
    }

    /**
     * Only the password field's done action submits; the email field's tag is ignored here.
     */
    override fun onTextFieldDone(tag: String) {
        if (tag == "password_tag") {
            submitLogin()
        }
    }

    /**
     * Hides the keyboard and masks the password again whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        UiUtils.hideKeyboard(this)
        binding.field2
            .maskInput()
    }

    /**
     * Clears the firstLaunch flag and the new_user property before leaving.
     * FLAG_ACTIVITY_CLEAR_TOP together with finish() means that pressing back on the dashboard
     * does not return to login.
     */
    private fun goToDashboard() {
        UiUtils.hideKeyboard(this)
        ContentUtils.putBooleanPref(this, "sharedPrefs", "firstLaunch", false)
        AnalyticsTracker.tracker.setUserProperty2(this, "new_user", "false")
        loadingOverlay?.showOnActivity(true, 0)
        val dashboardIntent = Intent(this, LicenseUserDashboardActivity::class.java)
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(dashboardIntent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_UP)
        finish()
    }

    /**
     * Runs on every resume, so the email saved by onLoginSuccess refills the field each time; an
     * empty stored value means there is none to restore.
     */
    override fun onResume() {
        super.onResume()
        // fill with last typed and successful email
        val lastUsedEmail = ContentUtils.getStringPrefWithDefault(
            this,
            "sharedPrefs",
            "lastEmailUsedForLogin",
            ""
        )
        if (lastUsedEmail != "") {
            binding.field.setTextToField(lastUsedEmail)
        }
        // Show toast after resetting password
        val wasPasswordReset = intent.getBooleanExtra("password_was_reset", false)
        // The extra stays on the intent, so the success toast reappears on each resume until a new
        // intent replaces it through onNewIntent.
        if (wasPasswordReset) {
            showPasswordResetToast()
        }
    }

    /**
     * Cover references are prefetched first. Remote config then picks the legacy or the current
     * library, and the dashboard opens only from that library's completion callback.
     */
    private fun loadLibraryThenOpenDashboard() {
        CoverCache.instance.prefetchReferences()
        
        if (si.alvovel.kobi.kobi.utils.misc.RemoteConfigService.shouldUseLegacyBookDb()) {
            OnlineLibrary2.init(applicationContext) {
                goToDashboard()
            }
        } else {
            OnlineLibrary.initialize(applicationContext) {
                goToDashboard()
            }
        }
    }

    private fun applyInactiveButtonStyle() {
        binding.button.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.blue_gray_100)))
        binding.button.setTextColor(getColor(R.color.grey_10))
    }

    private fun applyActiveButtonStyle() {
        binding.button.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.orange_yellow)))
        binding.button.setTextColor(getColor(R.color.yellowPrimary))
    }

    /**
     * INFINITE duration keeps the success message visible until the toast itself is dismissed.
     */
    private fun showPasswordResetToast() {
        val text = getString(R.string.password_reset_text)
        val toast = TopToast(this, null,
            binding.footer, text, binding.divider, "")
        toast.setType(TopToast.Type2.SUCCESS)
        toast.setDuration(TopToast.Duration.INFINITE)
        toast.show()
    }

    /**
     * Both checks must pass for the active style. Trimming and lowercasing match submitLogin, so
     * the button judges the same email that would be sent.
     */
    private fun updateLoginButtonState() {
        val email = binding.field.fieldText.trim().lowercase(Locale.ROOT)
        val password = binding.field2.fieldText
        if (AuthManager.getInstance().isValidEmail(email) && AuthManager.getInstance().isValidPassword(password)) {
            applyActiveButtonStyle()
        } else {
            applyInactiveButtonStyle()
        }
    }

    /**
     * Needs binding to be inflated and cameFromTheApp to be set already. The tags given here are
     * the ones onTextFieldDone and onTextFieldChanged receive.
     */
    private fun setupViews() {
        // set edittexts delegate and id so i can get callbacks
        binding.field2.attachDelegate(this, "password_tag")
        binding.field.attachDelegate(this, "email_tag")
        binding.caption.visibility = View.INVISIBLE
        loadingOverlay = CollectionDownloader(this, binding.panel, null)
        applyInactiveButtonStyle()
        binding.label.setOnClickListener {
            openCreateAccount()
        }
        binding.row.setOnClickListener {
            openResetPassword()
        }
        binding.panel.setOnClickListener {
            UiUtils.hideKeyboard(this)
        }
        binding.button.setOnClickListener {
            submitLogin()
        }
        // Apply onboarding billing lock: hide registration option
        if (si.alvovel.kobi.kobi.utils.misc.RemoteConfigService.isOnboardingBillingLockEnabled()) {
            // The purchase list is checked once at setup; a purchase made later does not bring the
            // link back while this screen exists.
            if (PurchaseManager.purchases.isEmpty() && !cameFromTheApp) {
                // Only hide register option for onboarding users (no purchases and didn't come from app)
                binding.label.visibility = View.INVISIBLE
                binding.label.isClickable = false
                binding.label.isFocusable = false
            }
            // For users who came from app or have purchases - keep everything visible
        }

        // Handle back press
        this@AuthLoginActivity.onBackPressedDispatcher.addCallback(this@AuthLoginActivity, object : OnBackPressedCallback(true) {
            // Always finishes. The slide-right animation is applied only for users who did not
            // come from inside the app.
            override fun handleOnBackPressed() {
                finish()
                if (!cameFromTheApp) {
                    TransitionUtils.overrideTransition(this@AuthLoginActivity, TransitionUtils.Transition.SLIDE_RIGHT)
                }
            }
        })
    }

    /**
     * Called for each edit in either field, so the button style always reflects the current text.
     */
    override fun onTextFieldChanged(s: Editable?, tag: String) {
        updateLoginButtonState()
    }

    /**
     * The order matters: the binding must exist before any view access, and the flag must be read
     * before setupViews applies the billing lock.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FormWithLinearLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsTracker.tracker.logStringEvent(
            this, "user_flow",
            "login_screen_view", "login_screen_view"
        )
        cameFromTheApp = intent.getBooleanExtra("came_from_the_app", false)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        setupViews()
    }

    /**
     * Replacing the stored intent lets onResume see a password_was_reset flag delivered to an
     * already running instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * A success without a user is reported as an unknown error. Otherwise the temporary account id
     * is dropped and the email is stored for the next prefill. The session gets an empty
     * LicenseUserModel until the Firestore load replaces it.
     */
    override fun onLoginSuccess(user: FirebaseUser?) {
        if (user == null) {
            onLoginError(LoginError.UNKNOWN_ERROR)
            return
        }
        // remove temp account id if it exists
        ContentUtils.removePref(this, "sharedPrefs", "tempAccountDocId")
        // save active login email
        ContentUtils.putStringPref(this, "sharedPrefs", "lastEmailUsedForLogin", user.email)
        SessionState.instance.licenseUser = LicenseUserModel()
        MainScope().launch(Dispatchers.IO) {
            val email = user.email ?: ""
            // On success, the last-login update is fire-and-forget because both of its callbacks
            // are empty. On failure, the overlay is hidden, the user is signed out again and a
            // network-error toast is shown.
            FirestoreRepository.loadLicenseUser(
                email,
                onSuccess = { userModel ->
                    SessionState.instance.licenseUser = userModel
                    userModel.checkReadingTimeCounter(applicationContext)
                    FirestoreRepository.updateLastLogin(userModel.documentId, onSuccess = {
                    }, onError = {
                    })
                    
                    // Onboarding users without purchases and without a valid promo code go to billing first
                    val promoCode = SessionState.instance.licenseUser?.promoCode
                    
                    if (si.alvovel.kobi.kobi.utils.misc.RemoteConfigService.isOnboardingBillingLockEnabled() &&
                        PurchaseManager.purchases.isEmpty() &&
                        !GlobalVars.getInstance().isValidPromoCode(promoCode)
                    ) {
                        // Billing is chosen only when the lock is on, there are no purchases and
                        // the stored promo code is not valid; this activity is not finished on
                        // this path.
                        loadingOverlay?.showOnActivity(true, 0)
                        val intent = Intent(this@AuthLoginActivity, BillingActivityNew::class.java)
                        startActivity(intent)
                        TransitionUtils.overrideTransition(this@AuthLoginActivity, TransitionUtils.Transition.CROSS_FADE)
                        loadingOverlay?.showOnActivity(true, 0)
                    } else {
                        // Every other user waits for the library to load before the dashboard
                        // opens.
                        loadLibraryThenOpenDashboard()
                    }
                },
                onError = {
                    loadingOverlay?.hideDelayed(0)
                    AuthManager.getInstance().signOut()
                    val text = getString(R.string.txtNetworkError)
                    val toast = TopToast(
                        this@AuthLoginActivity,
                        null,
                        binding.footer,
                        text,
                        binding.divider,
                        ""
                    )
                    toast.setType(TopToast.Type2.ERROR)
                    toast.setDuration(TopToast.Duration.LONG)
                    toast.show()
                }
            )
        }
    }

    /**
     * Covers every failure from AuthManager. USER_DISABLED, UNKNOWN_ERROR, null and any unlisted
     * value all show the network error text, and TOO_MANY_REQUESTS uses a fixed English string.
     */
    override fun onLoginError(error: LoginError?) {
        loadingOverlay?.hideDelayed(0)
        val text = when (error) {
            LoginError.NETWORK_ERROR -> getString(R.string.txtNetworkError)
            LoginError.EMAIL_EMPTY -> getString(R.string.email_empty)
            LoginError.EMAIL_INVALID -> getString(R.string.invalid_email)
            LoginError.PASSWORD_EMPTY -> getString(R.string.password_empty)
            LoginError.WRONG_PASSWORD -> getString(R.string.wrong_password)
            LoginError.USER_DISABLED -> getString(R.string.txtNetworkError)
            LoginError.USER_NOT_FOUND -> getString(R.string.no_account_found)
            LoginError.UNKNOWN_ERROR -> getString(R.string.txtNetworkError)
            LoginError.TOO_MANY_REQUESTS -> "Too many requests!"
            else -> getString(R.string.txtNetworkError)
        }
        // Uses the same footer and divider anchors as the other toasts on this screen, as an error
        // with a long duration.
        val toast = TopToast(
            this,
            null,
            binding.footer,
            text,
            binding.divider,
            ""
        )
        toast.setType(TopToast.Type2.ERROR)
        toast.setDuration(TopToast.Duration.LONG)
        toast.show()
    }
}

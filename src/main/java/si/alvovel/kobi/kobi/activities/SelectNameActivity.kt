/*
 * Lets the user type a name for the buddy picked earlier, then either saves it for onboarding or
 * creates a new local user and opens the dashboard. onCreate reads the buddy_index and first_run
 * extras and wires the listeners. setupScreen then starts a chain of fades: the intro bubble, then
 * the input field and back image, then showNameField, which opens the keyboard and swaps in the
 * hint text and voice. Each text change reruns isValidName to switch the continue button's colour
 * and clickability. submitName trims the name and checks it again before branching on firstRun.
 */
package si.alvovel.kobi.kobi.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import app.billing.PurchaseManager
import app.ui.binding.DialogInputBinding
import app.firestore.AnalyticsTracker
import app.firestore.AudioPlayer
import app.firestore.FirestoreRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.model.Book
import app.model.SessionState
import app.model.ThemeUtils
import app.model.UserProfile
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.utils.custom_views.SpeechBubble
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService
import app.ui.ContentUtils
import app.ui.LocaleHelper
import app.ui.TransitionUtils
import app.ui.UiUtils

class SelectNameActivity : MyActivityWrapper() {

    companion object {
        /**
         * Inclusive bounds used by isValidName, counted in Kotlin String length (UTF-16 chars).
         */
        private const val MIN_NAME_LENGTH = 1
        private const val MAX_NAME_LENGTH = 12

        /**
         * One key is used both ways: it is read from the incoming intent and passed on to
         * AuthCreateAccountActivity.
         */
        private const val FIRST_RUN = "first_run"
    }

    private lateinit var binding: DialogInputBinding

    /**
     * Defaults to 0 when the extra is absent. It picks the avatar and titles, and is stored in any
     * UserProfile created here.
     */
    private var buddyIndex: Int = 0
    private var firstRun = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogInputBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsTracker.tracker.logStringEvent(
            this,
            "user_flow",
            "name_screen_view",
            "name_screen_view"
        )

        buddyIndex = intent.getIntExtra("buddy_index", 0)
        firstRun = intent.getBooleanExtra(FIRST_RUN, false)

        // The keyboard stays hidden during the intro; showNameField opens it only after the fade
        // chain ends.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        binding.root.setOnClickListener { v -> onRootClick(v) }

        binding.button.setOnClickListener { v: View -> onSubmitClick(v) }
        // The button only becomes clickable once the watcher sees a name that passes isValidName.
        binding.button.isClickable = false

        binding.imageOne.setOnClickListener { v: View -> onBackClick(v) }

        binding.root.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }

        binding.inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The raw text is measured here; submitName trims it before its own check, so the
                // button state and the submitted name are judged on different strings.
                if (s != null) {
                    val valid = isValidName(s.toString())
                    if (valid) {
                        enableContinueButton()
                    } else {
                        disableContinueButton()
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        setupScreen()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupScreen() {
        // Indices outside 0..4 give empty titles.
        binding.bubbleText.setTexts(getTitleLeft(buddyIndex), getTitleRight(buddyIndex))
        binding.imageTwo.setImageDrawable(ThemeUtils.getAvatarDrawable(this, buddyIndex, ThemeUtils.AvatarStyle.SMALL_ROUND))

        binding.imageOne.visibility = View.VISIBLE
        // Visible but transparent, so it can fade in with the input layout in startHintAnimation.
        binding.imageOne.alpha = 0f

        binding.inputText.setOnEditorActionListener { v, actionId, event ->
            if (actionId and EditorInfo.IME_MASK_ACTION != 0) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    UiUtils.hideKeyboard(this)

                    if (isValidName(binding.inputText.getText().toString())) {
                        submitName()
                    }
                }
                return@setOnEditorActionListener true
            }
            false
        }

        binding.speechBubble.setBubbleText(SpannableString(getString(R.string.intro_dialog_text)), false)
        binding.speechBubble.visibility = View.VISIBLE
        binding.speechBubble.alpha = 0f

        playIntroVoice()

        // Timing: the bubble fades in from 800 to 1200 ms, then the input fades in after another
        // 1600 ms delay. The input is fully shown about 3100 ms after setup.
        binding.speechBubble.animate().setStartDelay(800).alpha(1f).setDuration(400).withEndAction { this.startHintAnimation() }
    }

    private fun startHintAnimation() {
        binding.inputLayout.visibility = View.VISIBLE
        binding.inputLayout.alpha = 0f

        // The input layout and imageOne share the same delay and duration, so they appear
        // together. The end action hands control to showNameField.
        binding.inputLayout.animate().setStartDelay(1600).alpha(1f).setDuration(300)
            .withStartAction { this.onStartAnimation() }
            .withEndAction { this.showNameField() }

        binding.imageOne.animate().setStartDelay(1600).alpha(1f).setDuration(300)
    }

    private fun onStartAnimation() {
    }

    private fun showNameField() {
        binding.inputLayout.requestFocus()
        binding.button.visibility = View.VISIBLE
        binding.button.alpha = 1f
        // Resets the button to disabled even if text was typed earlier. Only the next text change
        // that passes isValidName re-enables it.
        disableContinueButton()

        UiUtils.showKeyboard(this, binding.inputText)

        binding.speechBubble.setBubbleText(SpannableString(getString(R.string.hint_dialog_text)), true)
        binding.bubbleText.setTexts(
            getString(R.string.hint_dialog_title_left),
            getString(R.string.hint_dialog_title_right)
        )

        playHintVoice()
    }

    private fun playIntroVoice() {
        // Picks the clip by language code; any other language plays nothing. The intro passes 500
        // as the third argument where the hint passes 0.
        when (LocaleHelper.getLanguage(this)) {
            "en" -> AudioPlayer.companion.playSound(this, R.raw.select_name_en, 500, false)
            "es" -> AudioPlayer.companion.playSound(this, R.raw.select_name_es, 500, false)
            "sl" -> AudioPlayer.companion.playSound(this, R.raw.select_name_sl, 500, false)
            "nl" -> AudioPlayer.companion.playSound(this, R.raw.select_name_nl, 500, false)
            else -> {
                // not supported
            }
        }
    }

    private fun playHintVoice() {
        when (LocaleHelper.getLanguage(this)) {
            "en" -> AudioPlayer.companion.playSound(this, R.raw.hint_name_en, 0, false)
            "es" -> AudioPlayer.companion.playSound(this, R.raw.hint_name_es, 0, false)
            "sl" -> AudioPlayer.companion.playSound(this, R.raw.hint_name_sl, 0, false)
            "nl" -> AudioPlayer.companion.playSound(this, R.raw.hint_name_nl, 0, false)
            else -> {
                // not supported
            }
        }
    }

    private fun onRootClick(view: View) {
        UiUtils.hideKeyboard(this)
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            UiUtils.hideKeyboard(this)
        }
    }

    private fun onSubmitClick(view: View) {
        submitName()
    }

    private fun onBackClick(view: View) {
        // finish comes first, then the transition override applies a cross-fade to the close.
        finish()
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
    }

    private fun submitName() {
        // The predicate strips leading and trailing spaces and control characters, so " Mia\n"
        // becomes "Mia".
        val name = binding.inputText.editableText.toString().trim { it <= ' ' }

        if (!isValidName(name)) return

        // On the onboarding path no profile is created; the name is only saved. The billing screen
        // is shown when remote config enables the lock and no purchases exist; otherwise account
        // creation opens.
        if (firstRun) {
            ContentUtils.putStringPref(this, "sharedPrefs", "firstRunName", name)
            if (RemoteConfigService.isOnboardingBillingLockEnabled() && PurchaseManager.purchases.isEmpty()) {
                openBillingLockup()
            } else {
                openCreateAccount()
            }
        } else {
            // creating new user
            val newUser = UserProfile("", name, ArrayList<Book>(), buddyIndex)
            newUser.setReadingLanguage(LocaleHelper.getLanguage(this))

            // Falls back to an empty license id when no license user is loaded.
            val licenseId = SessionState.instance.licenseUser?.documentId ?: ""
            // The repository call runs on the IO dispatcher. The failure callback posts its toast
            // back with runOnUiThread.
            MainScope().launch(Dispatchers.IO) {
                FirestoreRepository.createLocalUser(applicationContext, newUser, licenseId, { newUser ->
                    SessionState.instance.licenseUser?.localUsers?.add(newUser)
                    openDashboard(newUser)
                }) {
                    runOnUiThread {
                        Toast.makeText(this@SelectNameActivity, R.string.txtSelectNameError, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun openBillingLockup() {
        val intent = Intent(this, BillingActivityNew::class.java)

        intent.putExtra("fromBillingLockup", true)
        startActivity(intent)

        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }

    private fun openCreateAccount() {
        val intent = Intent(this, AuthCreateAccountActivity::class.java)
        intent.putExtra(FIRST_RUN, true)

        startActivity(intent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }

    private fun openDashboard(newUser: UserProfile) {
        // The dashboard relies on selectedUser and the "open selected child" extra to show this
        // user. setModified marks the profile as changed.
        SessionState.instance.licenseUser?.selectedUser = newUser
        newUser.setModified(true)

        val intent = Intent(this, LicenseUserDashboardActivity::class.java)
        // With CLEAR_TOP plus SINGLE_TOP, an existing dashboard in the task has the activities
        // above it cleared and receives this intent instead of a new instance being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("open selected child", true)

        startActivity(intent)
        // This screen also finishes, so back does not return to name entry.
        finish()

        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
    }

    private fun isValidName(name: String): Boolean {
        // Examples: "" fails, "Alexandra" (9) passes, "Alexandrinaaa" (13) fails.
        return name.length >= MIN_NAME_LENGTH && name.length <= MAX_NAME_LENGTH
    }

    private fun getTitleLeft(buddyIndex: Int): String {
        return when (buddyIndex) {
            0 -> getString(R.string.txtSelectNameFoxTitleLeft)
            1 -> getString(R.string.txtSelectNameRobotTitleLeft)
            2 -> getString(R.string.txtSelectNameNinjaTitleLeft)
            3 -> getString(R.string.txtSelectNameUnicornTitleLeft)
            4 -> getString(R.string.txtSelectNameSmileyTitleLeft)
            else -> ""
        }
    }

    private fun getTitleRight(buddyIndex: Int): String {
        return when (buddyIndex) {
            0 -> getString(R.string.txtSelectNameFoxTitleRight)
            1 -> getString(R.string.txtSelectNameRobotTitleRight)
            2 -> getString(R.string.txtSelectNameNinjaTitleRight)
            3 -> getString(R.string.txtSelectNameUnicornTitleRight)
            4 -> getString(R.string.txtSelectNameSmileyTitleRight)
            else -> ""
        }
    }

    private fun disableContinueButton() {
        // The grey tint, text colour and non-clickable flag together form the disabled look;
        // enableContinueButton reverses all three.
        binding.button.backgroundTintList = ColorStateList.valueOf(getColor(R.color.mlt_grey_light2))
        binding.button.setTextColor(getColor(R.color.mds_grey))
        binding.button.isClickable = false
    }

    private fun enableContinueButton() {
        binding.button.backgroundTintList = ColorStateList.valueOf(getColor(R.color.md_teal_400))
        binding.button.setTextColor(getColor(R.color.white))
        binding.button.isClickable = true
    }
}

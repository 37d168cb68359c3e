/*
 * Edits the user held in SessionState.instance.selectedUser by showing its name and avatar and
 * letting the user rename it, pick another avatar through BuddySelectionDialog, or archive it
 * after a confirmation dialog. Each change first updates the shared session user and then calls
 * FirestoreRepository.saveLocalUser on Dispatchers.IO, and that call's success callback is
 * exitToDashboard. The saved flag, shared by the rename, avatar and exit paths, decides whether a
 * successful save closes this screen. Archiving instead removes the user from the license user's
 * list and returns to LicenseUserDashboardActivity. initViews relies on the binding that onCreate
 * inflates before calling it.
 */
package si.alvovel.kobi.kobi.activities

import app.ui.adapters.CarouselAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.books.TopToast
import app.ui.binding.FormBinding
import app.dialog.BuddySelectionDialog
import app.dialog.ConfirmCancelFragment
import app.firestore.AnalyticsTracker
import app.firestore.FirestoreRepository
import app.firestore.PurchaseStatus
import helpers.FocusHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.model.SessionState
import app.model.ThemeUtils
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import app.ui.AppUtils
import app.ui.TransitionUtils
import app.ui.TransitionUtils.Transition
import app.ui.UiUtils

class UserDetailsActivity : MyActivityWrapper(),
    ConfirmCancelFragment.ConfirmCancelDelegate,
    CarouselAdapter.ItemClickListener,
    KobiHeaderView.HeaderDelegate {

    private lateinit var binding: FormBinding
    private var buddyDialog: BuddySelectionDialog? = null
    /**
     * Set to true only by a rename that passed validation, and cleared by a failed rename or an
     * avatar change, so only a successful rename finishes the screen in exitToDashboard.
     */
    private var saved = false

    private fun initViews() {
        binding.headerView.setDelegate(this)

        // Without a selected user, initViews returns here, so none of the listeners below are
        // attached.
        if (SessionState.instance.selectedUser == null) {
            handleMissingUser()
            return
        }

        val name = SessionState.instance.selectedUser?.name ?: ""
        binding.inputField.setText(name)

        val title = getString(R.string.txtLibraryHello)
        // The third argument is true only when reading is not blocked, the same condition that
        // keeps the button layout below visible.
        binding.headerView.setTitles(title, name, PurchaseStatus.instance.isReadingBlocked().not())

        val icon = ThemeUtils.getAvatarDrawable(this, SessionState.instance.selectedUser?.buddyIndex ?: 0, ThemeUtils.AvatarStyle.FULL)
        binding.iconImage.setImageDrawable(icon)

        if (PurchaseStatus.instance.isReadingBlocked()) {
            findViewById<View>(R.id.buttonLayout).visibility = View.GONE
        }

        binding.actionButton.setOnClickListener { showChangeBuddyDialog() }
        binding.iconImage.setOnClickListener { showChangeBuddyDialog() }

        binding.closeImage.setOnClickListener {
            val message = getString(R.string.txtUserSettingsRemoveChildDialogText)
            // onConfirmed and onCancelled each receive an Int value, and neither reads it.
            val dialog = ConfirmCancelFragment.newInstance(message, 1)
            dialog.show(supportFragmentManager, "NOTIFICATION_CONFIRM_CANCEL_TAG")
        }

        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Any edit clears the error mark left by a failed validation or a failed save.
                binding.inputField.setHasError(false)
            }

            override fun afterTextChanged(s: Editable) {}

        })

        binding.container.setOnClickListener { FocusHelper.clearFocus(this) }
    }

    private fun showChangeBuddyDialog() {
        // A visible dialog under the "changeBuddy" tag is reused rather than stacked, so repeated
        // taps on the button or the icon open only one.
        if ((supportFragmentManager.findFragmentByTag("changeBuddy") as BuddySelectionDialog?)?.isVisible != true) {
            buddyDialog = BuddySelectionDialog()
            buddyDialog?.show(supportFragmentManager, "changeBuddy")
        }
    }

    override fun onRightIconClicked() {
        super.onRightIconClicked()

        // Trimming means "  Ana  " is saved as "Ana" (3 characters), a name of only spaces counts
        // as empty, and a 16-character name is rejected by the length check.
        var newName = binding.inputField.text?.toString()?.trim() ?: ""
        if (newName.isEmpty()) {
            binding.inputField.setHasError(true)
            val errorMessage = getString(R.string.tfeFieldRequired)
            val anchor = findViewById<View>(R.id.bottom_title_spacing)
            TopToast(this, null, binding.container, errorMessage, anchor, "SAVE_ERROR").show()
        } else if (newName.length > 15) {
            binding.inputField.setHasError(true)
            val errorMessage = getString(R.string.tfeUserSettingsUsernameTooLong)
            val anchor = findViewById<View>(R.id.bottom_title_spacing)
            TopToast(this, null, binding.container, errorMessage, anchor, "SAVE_ERROR").show()
        } else {
            // The name is changed in shared session state before the save runs; if the save
            // fails, onError restores the old name and marks the field with an error.
            val oldName = SessionState.instance.selectedUser?.name
            SessionState.instance.selectedUser?.name = newName
            saved = true

            // The save runs off the main thread, so onError uses runOnUiThread before it touches
            // the views and resets the state.
            MainScope().launch(Dispatchers.IO) {
                val docId = SessionState.instance.licenseUser?.documentId ?: ""
                FirestoreRepository.saveLocalUser(
                    SessionState.instance.selectedUser, docId,
                    onSuccess = { exitToDashboard() },
                    onError = {
                        runOnUiThread {
                            // The old name is restored only if there was one; if the user had a
                            // null name, the rejected new name stays in the session.
                            oldName?.let { previous -> SessionState.instance.selectedUser?.name = previous }
                            saved = false
                            binding.inputField.setHasError(true)
                        }
                    })
            }
        }
    }

    override fun onConfirmed(value: Int) {
        UiUtils.hideKeyboard(this)
        // The flag is set before saving because exitToDashboard reads it to choose the dashboard
        // path.
        SessionState.instance.selectedUser?.isArchived = true

        MainScope().launch(Dispatchers.IO) {
            val docId = SessionState.instance.licenseUser?.documentId ?: ""
            FirestoreRepository.saveLocalUser(
                SessionState.instance.selectedUser, docId,
                onSuccess = { exitToDashboard() },
                onError = {})
        }

    }

    override fun onCancelled(value: Int) {}

    /**
     * The carousel position is used directly as the avatar index, both for the drawable and for
     * the stored buddyIndex.
     */
    override fun onClick(position: Int, view: View?) {
        Log.d("mydebug", "New buddy index: $position")
        buddyDialog?.dismiss()
        buddyDialog = null

        val drawable =
            ThemeUtils.getAvatarDrawable(this@UserDetailsActivity, position, ThemeUtils.AvatarStyle.FULL)
        binding.iconImage.setImageDrawable(drawable)
        SessionState.instance.selectedUser?.buddyIndex = position
        // With saved false, a successful avatar save reaches exitToDashboard but leaves the screen
        // open unless the user is archived.
        saved = false

        MainScope().launch(Dispatchers.IO) {
            val docId = SessionState.instance.licenseUser?.documentId ?: ""
            FirestoreRepository.saveLocalUser(
                SessionState.instance.selectedUser, docId,
                onSuccess = { exitToDashboard() },
                onError = {})
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FormBinding.inflate(layoutInflater)
        super.setupActivityWindow()
        setContentView(binding.root)
        AppUtils.hideSystemBars(window)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up purchase status changes, for example after returning from
        // BillingActivityNew.
        binding.headerView.refresh(PurchaseStatus.instance.isReadingBlocked().not())
    }

    override fun onLeftIconClicked() {
        super.onLeftIconClicked()
        finish()
        TransitionUtils.overrideTransition(this@UserDetailsActivity, Transition.SLIDE_RIGHT)
    }

    override fun onTitleClicked() {
        super.onTitleClicked()
    }

    override fun onButtonClicked() {
        super.onButtonClicked()
        AnalyticsTracker.tracker.logIntEvent(
            this@UserDetailsActivity, "user_flow", "premium",
            22
        )
        startActivity(Intent(this@UserDetailsActivity, BillingActivityNew::class.java))
        TransitionUtils.overrideTransition(this@UserDetailsActivity, Transition.CROSS_FADE)
    }

    /**
     * Chooses the exit path from the state left by the caller: archived users go back to the
     * dashboard, a saved rename slides this screen away, and anything else leaves the screen open.
     */
    fun exitToDashboard() {
        if (SessionState.instance.selectedUser?.isArchived == true) {
            // The archived user is dropped from the license user's list and deselected before
            // navigating, so the dashboard does not list it.
            SessionState.instance.licenseUser?.localUsers?.remove(SessionState.instance.selectedUser)
            SessionState.instance.licenseUser?.selectedUser = null
            val intent = Intent(this, LicenseUserDashboardActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing dashboard in the task and finishes the
            // activities above it, including this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            TransitionUtils.overrideTransition(this, Transition.CROSS_FADE)
        } else if (saved) {
            finish()
            TransitionUtils.overrideTransition(this, Transition.SLIDE_RIGHT)
        }
    }
}

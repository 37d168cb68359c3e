/*
 * A bottom sheet dialog fragment base that opens fully expanded, spans the screen width at the
 * bottom, can skip dimming or let touches pass outside, and reports cancel and dismiss to a
 * listener with resultKey. onCreateDialog installs a show listener, because the sheet container
 * only exists once the dialog is shown; that listener expands the sheet, makes its parent
 * transparent and full width, and clears the dim when noDim is set. onStart then lays out the
 * window and applies notFocusable. The fields listener, noDim, notFocusable and resultKey are read
 * in these callbacks, so they need to be set before showing.
 */
package si.alvovel.kobi.kobi.utils.notifications

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.dialog.TitleDelegate
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import si.alvovel.kobi.kobi.R
import kotlin.properties.ReadWriteProperty

/**
 * Base bottom sheet dialog fragment for notification dialogs.
 */
open class NotificationDialogBase : BottomSheetDialogFragment() {
    /**
     * Receives resultKey when the dialog is cancelled or dismissed.
     */
    var listener: TitleDelegate? = null
    var notFocusable: Boolean = false
    var noDim:Boolean = false
    /**
     * Passed back to the listener unchanged so one listener can tell dialogs apart; defaults to
     * empty.
     */
    var resultKey: String = ""

    override fun getTheme(): Int = R.style.NoMoveAnimBottomSheetDialog


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // configureSheet needs the sheet view, which the dialog can only find after it is shown.
        dialog.setOnShowListener { shownDialog ->
            configureSheet(this, dialog, shownDialog)
        }
        return dialog
    }

    private fun configureSheet(
        base: NotificationDialogBase,
        bottomSheetDialog: BottomSheetDialog,
        shownDialog: DialogInterface
    ) {
        val sheet =
            (shownDialog as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return
        // skipCollapsed together with isHideable makes a downward drag hide the sheet instead of
        // stopping at a peek height.
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
        BottomSheetBehavior.from(sheet).skipCollapsed = true
        BottomSheetBehavior.from(sheet).isHideable = true
        // requireView throws IllegalStateException when the fragment has no view; sheet setup then
        // stops here after logging.
        val view = try {
            base.requireView()
        } catch (e: IllegalStateException) {
            Log.e("myreader", "Illegal state when creating fragment! Require view returned null")
            return
        }
        view.parent.let {
            // The parent is the container holding the fragment's view; it is made transparent and
            // sized to full width and content height.
            val parent: View = view.parent as View
            val params = parent.layoutParams
            parent.setBackgroundColor(Color.TRANSPARENT)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            parent.layoutParams = params
        }
        // Clearing FLAG_DIM_BEHIND removes the shaded backdrop behind the sheet.
        if (base.noDim) {

            bottomSheetDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }


    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        if (dialog != null) {
            val window = dialog.window

            if (window != null) {
                // Runs in onStart, once the dialog window exists, and again on every restart.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


                val layoutParams = window.attributes
                layoutParams.gravity = Gravity.BOTTOM

                window.attributes = layoutParams
            }
        }
        // FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind it, so the
        // screen below stays usable while the sheet is up.
        if (notFocusable) {
            dialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )
            // No background dim
            dialog?.window?.setDimAmount(0f)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // commit throws IllegalStateException once the manager has saved its state; the error is
        // recorded to Crashlytics and the dialog is simply not shown.
        try {
            manager.beginTransaction().also {
                it.add(this, tag)

                it.commit()
            }
        } catch (se: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(se)
        }
    }

    /**
     * Returns a property delegate for this fragment.
     */
    fun <T : Any> Fragment.viewLifecycle(): ReadWriteProperty<Fragment, T> =
        ViewLifecycleDelegate(this)

    /** Notifies the listener that the dialog was cancelled. */
    override fun onCancel(dialog: DialogInterface) {

        listener?.onTitleChosen(resultKey)
        super.onCancel(dialog)
    }

    /**
     * A cancel is followed by a dismiss, so a cancelled dialog reaches the listener through both
     * callbacks with the same resultKey.
     */
    override fun onDismiss(dialog: DialogInterface) {
        listener?.onTitleCleared(resultKey)

        super.onDismiss(dialog)
    }

}

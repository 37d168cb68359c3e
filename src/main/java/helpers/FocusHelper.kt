/*
 * Hides the soft keyboard first, then clears focus from whichever view holds it, if any.
 */
package helpers

import android.app.Activity
import app.ui.UiUtils

/**
 * Takes the focus away from the field being edited and hides the soft keyboard.
 */
object FocusHelper {
    fun clearFocus(activity: Activity) {
        UiUtils.hideKeyboard(activity)
        activity.currentFocus?.clearFocus()
    }
}

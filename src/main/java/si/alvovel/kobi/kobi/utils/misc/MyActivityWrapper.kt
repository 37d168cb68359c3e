/*
 * Gives every subclass the saved app language by wrapping its base context, a font scale applied
 * on request, and a way to restart at the splash screen.
 */
package si.alvovel.kobi.kobi.utils.misc

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.ui.AppUtils
import app.ui.LocaleHelper
import si.alvovel.kobi.kobi.activities.SplashNewActivity

/**
 * Base of the app's screens: each one runs in the app language saved by LocaleHelper, with the
 * fixed font scale, and goes back to the start when the signed-in family or child is missing.
 */
open class MyActivityWrapper : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Wrapping happens before onCreate, so resources already resolve in that language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, LocaleHelper.getLanguage(newBase)))
    }

    /** Called by screens before setContentView. */
    fun setupActivityWindow() {
        AppUtils.applyFontScale(baseContext, this, resources.configuration)
    }

    /** Starts the app again from the splash screen in a new task. */
    fun restartApp() {
        val intent = Intent(this, SplashNewActivity::class.java)
        // Clearing the task drops every screen, leaving the splash screen alone as root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /** No signed-in family or child: the session is lost, so the app starts again. */
    fun handleMissingUser() {
        restartApp()
    }
}

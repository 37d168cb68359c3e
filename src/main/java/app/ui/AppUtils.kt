package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import com.google.android.play.core.review.ReviewManagerFactory
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import java.util.Locale

abstract class AppUtils {
    companion object {
        fun applyFontScale(
            baseContext: Context,
            activityWrapper: MyActivityWrapper,
            configuration: Configuration
        ) {
            // Forces font scale to 1.0 so that text ignores the user's system font size setting.
            configuration.fontScale = 1.0f
            val metrics = baseContext.getResources().getDisplayMetrics()
            val wm =
                activityWrapper.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // From API 30 onward, density is read from the resources as they are. Below 30, the
            // metrics are first refreshed from the default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                metrics.scaledDensity =
                    configuration.fontScale * baseContext.getResources().getDisplayMetrics().density
            } else {
                // noinspection deprecation
                wm.getDefaultDisplay()?.getMetrics(metrics)
                metrics.scaledDensity = configuration.fontScale * metrics.density
            }
            // updateConfiguration changes the shared Resources of baseContext in place, so every
            // component that uses them sees the fixed scale.
            baseContext.getResources().updateConfiguration(configuration, metrics)
        }

        /**
         * Accepts supplementary code points as well; for example, 0x1F600 becomes a two-char
         * surrogate pair. An invalid code point throws IllegalArgumentException.
         */
        fun codePointToString(unicode: Int): String {
            return String(Character.toChars(unicode))
        }


        /**
         * Returns a Resources object configured to work with the given [locale].
         * This allows for retrieving strings, plurals, and other resources in a specific language
         * even if the application's current locale is different.
         *
         *
         * This method creates a new configuration based on the context's current configuration
         * but overrides the locale with the one specified. It then creates a configuration-specific
         * context and returns its Resources object.
         *
         * @param context The base context (e.g., Activity or Application context). Must be non-null.
         * @param locale The desired [Locale] for fetching resources. Must be non-null.
         *
         * @return A [Resources] instance configured for the specified locale.
         * */
        fun getLocalizedResources(context: Context, locale: Locale): Resources {
            // The configuration is copied so that the caller's context configuration is left
            // unchanged.
            val conf = Configuration(context.getResources().getConfiguration())
            conf.setLocale(locale)
            val localizedContext = context.createConfigurationContext(conf)
            return localizedContext.getResources()
        }

        /**
         * Retrieves a string from the app's resources for a specific language.
         *
         * @param context The application context.
         * @param translationId The resource ID of the string (e.g., R.string.app_name).
         * @param language The language code (e.g., "es" for Spanish).
         * @return The string in the requested language.
         */
        fun getStringInLanguage(
            context: Context,
            translationId: Int,
            language: String
        ): String {
            // 1. Create a new Configuration based on the current one
            val configuration = Configuration(context.getResources().getConfiguration())

            // 2. Override the locale
            val desiredLocale = Locale(language)
            configuration.setLocale(desiredLocale)

            // 3. Create a new Context with the overridden configuration
            // This new context's resources will use the requested language's strings
            val localizedContext: Context = context.createConfigurationContext(configuration)

            // 4. Get and return the string from the new context's resources
            return localizedContext.getResources().getString(translationId)
        }


        /***
         * Returns language names
         */
        fun getLanguageNames(context: Context): ArrayList<String> {
            // The names are returned in resource order, language1 to language10, in the context's
            // current locale.
            val goals: ArrayList<String> = ArrayList<String>()

            goals.add(context.getString(R.string.language1))

            goals.add(context.getString(R.string.language2))

            goals.add(context.getString(R.string.language3))

            goals.add(context.getString(R.string.language4))

            goals.add(context.getString(R.string.language5))

            goals.add(context.getString(R.string.language6))

            goals.add(context.getString(R.string.language7))

            goals.add(context.getString(R.string.language8))

            goals.add(context.getString(R.string.language9))

            goals.add(context.getString(R.string.language10))

            return goals

        }

        fun getScreenSize(activity: Activity): Point {
            val width: Int
            val height: Int

            // Bounds from API 31 onward and real metrics on API 30 cover the whole window,
            // including the system bars. getMetrics below 30 may leave out the decor areas, so the
            // sizes can differ between API levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
                val windowMetrics =
                    activity.getSystemService(WindowManager::class.java)
                        .getCurrentWindowMetrics()
                val bounds = windowMetrics.getBounds()
                width = bounds.width()
                height = bounds.height()
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) { // API 30 — fallback
                val metrics = DisplayMetrics()
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics)
                width = metrics.widthPixels
                height = metrics.heightPixels
            } else { // API < 30
                val metrics = DisplayMetrics()
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics)
                width = metrics.widthPixels
                height = metrics.heightPixels
            }

            Log.d("mydebug", "Screen width(px): $width ; height(px): $height")
            return Point(width, height)
        }


        /**
         * Hides the system UI (status bar and navigation bar) to create an immersive experience.
         *
         * @param window The window for which to hide the system UI. If null, nothing happens.
         */
        @SuppressLint("ObsoleteSdkInt")
        fun hideSystemBars(window: Window?) {
            if (window == null) return

            // The bars come back on a swipe and hide again by themselves. The legacy
            // IMMERSIVE_STICKY flag gives the same behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Modern approach for API 30+
                window.getInsetsController()?.hide(WindowInsets.Type.systemBars())
                window.getInsetsController()
                    ?.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
            } else {
                // Legacy approach for API levels below 30.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            }
        }


        /**
         * Checks for an active network connection.
         *
         * This function checks the device's *current connection status*, not the
         * speed or reachability of a specific server. Its purpose is to guard against
         * being completely offline.
         *
         * @param context The application or activity context.
         * @return `true` if the device has an active Wi-Fi, Cellular, Ethernet or Bluetooth connection,
         * `false` otherwise.
         */
        @SuppressLint("MissingPermission")
        @Suppress("DEPRECATION")
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, or no capabilities for it, counts as offline. A connection with a
            // transport but no internet access still returns true.
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                else -> false
            }
        }


        /***

        Checks if the application is in SUDO mode.

        @return true if the app is in SUDO mode, false otherwise.

        It reads the "isSudo" key from the "sharedPrefs" preferences, defaulting to false.
         */
        fun isSudoUser(context: Context): Boolean {
            // Reads only the local preference and does no other check.
            return ContentUtils.getBooleanPref(context, "sharedPrefs", "isSudo", false)
        }


        /**
         * Starts and launches the Google Review flow.
         * This method handles requesting a ReviewInfo object and then launching the flow.
         *
         * @param activity The Activity from which to launch the flow.
         * @param result Receives 0 when the flow completes, -1 when the ReviewInfo request fails.
         */
        fun requestReview(activity: Activity, result: (Int) -> Unit) {
            val reviewManager = ReviewManagerFactory.create(activity)

            // Request review information
            val request = reviewManager.requestReviewFlow()

            // If the request succeeds but ReviewInfo is null, result is never called.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Successfully received the ReviewInfo, now launch the flow
                    val reviewInfo = task.result
                    if (reviewInfo != null) {
                        val flow = reviewManager.launchReviewFlow(activity, reviewInfo)

                        // The platform always completes the flow the same way, whether or not a
                        // review was left, so 0 means only that the flow has finished.
                        flow.addOnCompleteListener {

                            // The flow has finished; whether the user actually reviewed is not known
                            Log.d("mydebug", "Review flow complete")

                            // Finished successfully
                            result(0)

                        }
                    }
                } else {
                    // There was an error getting the ReviewInfo
                    try {
                        // If the callback throws, it is called a second time with -1, and a second
                        // throw is not caught.
                        result(-1)
                    } catch (e: Exception) {
                        result(-1)
                    }
                }
            }
        }


        /**
         * Lines the paywall footer takes turns showing: the full-access line, the one the
         * resources hold.
         */
        fun getPromoTexts(context: Context): ArrayList<String> =
            arrayListOf(context.getString(R.string.txtFullAccess))
    }
}

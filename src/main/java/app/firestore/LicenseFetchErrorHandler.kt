/*
 * Logs a license-user fetch error at error level under the "myfirestore" tag, then invokes the
 * onComplete callback.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LicenseFetchErrorHandler(
    private val onComplete: () -> Unit
) {
    suspend fun runWith(scope: CoroutineScope) {
        Log.e("myfirestore", "Error fetching license user")
        onComplete()
    }
}

/*
 * Logs a failed license-user fetch at error level under the "myfirestore" tag, then invokes the
 * onComplete callback.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LicenseFetchFailedHandler(
    private val onComplete: () -> Unit
) {
    suspend fun runWith(scope: CoroutineScope) {
        Log.e("myfirestore", "Error fetching license user")
        onComplete()
    }
}

/*
 * Logs at error level that no license user matched the id, then invokes the onComplete callback.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LicenseNotFoundHandler(
    private val onComplete: () -> Unit
) {
    suspend fun runWith(scope: CoroutineScope) {
        Log.e("myfirestore", "No license user with this id found")
        onComplete()
    }
}

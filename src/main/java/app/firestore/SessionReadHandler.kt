/*
 * Logs at debug level that a reading-session document was added, then invokes the onComplete
 * callback.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class SessionReadHandler(
    private val onComplete: () -> Unit
) {
    suspend fun runWith(scope: CoroutineScope) {
        Log.d("myfirestore", "Reading session document added")
        onComplete()
    }
}

/*
 * Coroutine step for a failed reading session add: it logs an error, then calls the no-argument
 * callback.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class ReadingSessionAddError(private val callback: () -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.e("myfirestore", "Error adding reading session document")
        callback()
    }
}

/*
 * Coroutine step for a successful metadata update: it logs, then calls the callback; the scope is
 * ignored.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LocalUserMetadataUpdated(private val callback:() -> Unit): CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.d("myfirestore", "Local user metadata updated")
        callback()
    }
}

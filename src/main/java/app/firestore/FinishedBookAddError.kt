/*
 * Coroutine step for a failed finished-book add: it logs an error and calls the no-argument
 * callback; the scope is unused.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class FinishedBookAddError(private val callback:() -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.e("myfirestore", "Error while adding a finished book document")
        callback()
    }
}

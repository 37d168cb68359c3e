/*
 * Coroutine step for a successful book update: it logs, then calls the callback; the scope is not
 * used.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class BookUpdated(private val callback:() -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.d("myfirestore", "Book updated")
        callback()
    }

}

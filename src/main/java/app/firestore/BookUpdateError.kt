/*
 * Coroutine step for a failed book update: it logs an error, then calls the callback; the scope is
 * unused.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class BookUpdateError(private val callback:() -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.e("myfirestore", "Error updating book")
        callback()
    }

}

/*
 * Coroutine step for a failed local user document add: it logs an error and then calls the
 * no-argument callback.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LocalUserDocAddError(private val callback:() -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.e("myfirestore", "Error adding local user document")
        callback()
    }

}

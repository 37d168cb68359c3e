/*
 * Coroutine step for a failed global settings save: it logs an error, then calls the callback; the
 * scope goes unused.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class SetGlobalSettingsError(private val callback:() -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.e("myfirestore", "Error setting global settings")
        callback()
    }

}

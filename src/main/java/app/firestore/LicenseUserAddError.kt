/*
 * Coroutine step for a failed license user add: it logs an error, then calls the callback; the
 * scope is unused.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LicenseUserAddError(private val callback: () -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.e("myfirestore", "Error adding license user")
        callback()
    }
}

/*
 * Coroutine step for a failed metadata update: it logs both document ids, then calls the callback.
 */
package app.firestore

import android.util.Log
import app.model.UserProfile
import kotlinx.coroutines.CoroutineScope

class LocalUserMetadataError(
    private val localUser: UserProfile?,
    private val licenseUserDoc: String,
    private val callback:() -> Unit) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        // localUser may be null; then ?. yields null and the log shows the local doc id as null.
        Log.e("myfirestore", "Error updating local user metadata. Local user doc: ${localUser?.documentId} ; license user doc: ${licenseUserDoc}")
        callback()
    }

}

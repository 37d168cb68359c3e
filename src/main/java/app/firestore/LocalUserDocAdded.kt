/*
 * When run, it logs success and hands the profile given at construction to the callback, so the
 * caller gets that same user back.
 */
package app.firestore

import android.util.Log
import app.model.UserProfile
import kotlinx.coroutines.CoroutineScope

class LocalUserDocAdded(
    private val callback: (UserProfile) -> Unit,
    private val localUser: UserProfile) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.d("myfirestore", "Local user document added")
        callback(localUser)
    }
}

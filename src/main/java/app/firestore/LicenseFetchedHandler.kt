package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LicenseFetchedHandler(
    private val onFetched: (LicenseUser?) -> Unit,
    private val holder: LicenseUserHolder
) {
    /**
     * Passes holder.user as read at call time, so it may be null.
     */
    suspend fun runWith(scope: CoroutineScope) {
        Log.d("myfirestore", "License user fetched")
        onFetched(holder.user)
    }
}

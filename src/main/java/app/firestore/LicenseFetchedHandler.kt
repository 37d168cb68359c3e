/*
 * Logs a fetched license user at debug level, then hands the holder's user, which may be null, to
 * onFetched.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel

class LicenseFetchedHandler(
    private val onFetched: (LicenseUserModel?) -> Unit,
    private val holder: LicenseUserHolder
) {
    suspend fun runWith(scope: CoroutineScope) {
        Log.d("myfirestore", "License user fetched")
        // The user is read from the holder at call time, not when this handler is constructed.
        onFetched(holder.user)
    }
}

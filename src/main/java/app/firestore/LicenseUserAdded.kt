/*
 * Keeps the license user model it was built with and, when run, logs and then passes that model to
 * the callback; the scope is unused.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel

class LicenseUserAdded(
    private val callback:(LicenseUserModel) -> Unit,
    private val model: LicenseUserModel) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.d("myfirestore", "License user added")
        callback(model)
    }

}

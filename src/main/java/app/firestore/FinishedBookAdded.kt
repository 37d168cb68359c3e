/*
 * Keeps the model given at construction and, when run, logs success and passes that same model to
 * the callback; the coroutine scope is ignored.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import si.alvovel.kobi.kobi.data_objects.firestore_db.FinishedBookModel

class FinishedBookAdded(
    private val callback:(FinishedBookModel) -> Unit,
    private val model: FinishedBookModel) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.d("myfirestore", "Finished book document added")
        callback(model)
    }
}

/*
 * After settings are saved, it logs and hands the stored model to the callback; a
 * GlobalSettingsApplier fits that callback and would copy the model onto a user.
 */
package app.firestore

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import si.alvovel.kobi.kobi.data_objects.firestore_db.GlobalSettingsModel

class GlobalSettingsSaved(
    private val callback:(GlobalSettingsModel) -> Unit,
    private val model: GlobalSettingsModel) : CoroutineRunner {

    override suspend fun runSuspend(scope: CoroutineScope) {
        Log.d("myfirestore", "Global settings set")
        callback(model)
    }
}

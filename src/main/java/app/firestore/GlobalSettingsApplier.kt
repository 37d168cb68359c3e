/*
 * A (GlobalSettingsModel) -> Unit that replaces the settings of the user it was built with by the
 * model passed in, matching the callback type GlobalSettingsSaved takes.
 */
package app.firestore

import app.model.UserProfile
import si.alvovel.kobi.kobi.data_objects.firestore_db.GlobalSettingsModel

/**
 * Apply global settings document to local user.
 */
class GlobalSettingsApplier(private val localUser: UserProfile) : (GlobalSettingsModel) -> Unit {

    override fun invoke(p1: GlobalSettingsModel) {
        applySettings(p1)
    }

    fun applySettings(settings: GlobalSettingsModel) {
        localUser.settings = settings
    }

}

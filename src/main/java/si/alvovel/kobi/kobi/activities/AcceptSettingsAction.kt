/*
 * A callback that takes a GlobalSettingsModel and ignores it, so invoking it changes nothing.
 */
package si.alvovel.kobi.kobi.activities

import si.alvovel.kobi.kobi.data_objects.firestore_db.GlobalSettingsModel

internal object AcceptSettingsAction : (GlobalSettingsModel) -> Unit {
    override fun invoke(it: GlobalSettingsModel) {}
}

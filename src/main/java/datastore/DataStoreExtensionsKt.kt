package datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * The transaction mutates the MutablePreferences that toMutablePreferences() makes from the
 * current value, and that object is stored.
 */
suspend fun DataStore<Preferences>.edit(transaction: suspend (t: MutablePreferences) -> Unit): Preferences {
    return this.updateData {
        val mutable = it.toMutablePreferences()
        transaction(mutable)
        mutable
    }
}

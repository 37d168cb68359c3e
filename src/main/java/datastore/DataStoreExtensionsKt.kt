package datastore

import S.a_2
import S.d_2
import androidx.datastore.core.DataStore

/**
 * The transaction mutates the a_2 that c() makes from the current value, and that object is
 * stored.
 */
suspend fun DataStore<d_2>.edit(transaction: suspend (t: a_2) -> Unit): d_2 {
    return this.updateData {
        val mutable = it.c()
        transaction(mutable)
        mutable
    }
}

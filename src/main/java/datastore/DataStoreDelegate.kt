package datastore

import S.a_2
import S.d_2
import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow

class DataStoreDelegate(
    private val delegate: androidx.datastore.core.DataStore<d_2>
) : DataStore<d_2> {
    override suspend fun updateData(transform: suspend (d_2) -> d_2): d_2 =
        delegate.updateData {
            val transformed = transform(it)
            // The transform must hand back an a_2; g() is applied to it before it is stored
            (transformed as a_2).g()
            // The result of g() is discarded, and the transformed object itself is returned.
            transformed
        }

    override val data: Flow<d_2>
        get() = delegate.data

}

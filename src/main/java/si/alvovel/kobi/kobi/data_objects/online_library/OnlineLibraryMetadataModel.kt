/*
 * Holds version numbers for the main books and main collections, each defaulting to 1 when not
 * set.
 */
package si.alvovel.kobi.kobi.data_objects.online_library

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Stops code shrinking from removing or renaming this class.
 */
@Keep
data class OnlineLibraryMetadataModel(
    @SerializedName("main_books_version") val main_books_version: Int = 1,
    @SerializedName("main_collections_version") val main_collections_version: Int = 1
)

package si.alvovel.kobi.kobi.data_objects.online_library

import androidx.annotation.Keep
import w3.c_2

/**
 * Default of 1 applies when a stored document lacks either version field.
 */
@Keep
data class OnlineLibraryMetadataModel(
    @c_2("main_books_version") val main_books_version: Int = 1,
    @c_2("main_collections_version") val main_collections_version: Int = 1
)

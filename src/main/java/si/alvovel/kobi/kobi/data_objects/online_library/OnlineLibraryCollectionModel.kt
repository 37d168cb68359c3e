/*
 * Holds one online library collection in a form Gson can read, with every field defaulted: a
 * missing key gives an empty string, zero, false, an empty list or the current time, and published
 * defaults to true. convertToCollectionCardData builds a BookCollection from the constructor
 * values, then sets further fields on it.
 */
package si.alvovel.kobi.kobi.data_objects.online_library

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import com.google.gson.annotations.SerializedName
import app.firestore.OnlineLibrary2.Category
import app.model.BookCollection

@Keep
data class OnlineLibraryCollectionModel(

    @SerializedName("badge")
    val badge: String = "",
    @SerializedName("coverLargeName")
    val coverLargeName: String = "",
    @SerializedName("coverSmallName")
    val coverSmallName: String = "",
    @SerializedName("dateCreated")
    val dateCreated: Timestamp = Timestamp.now(),
    @SerializedName("description")
    val description: String = "",
    @SerializedName("free")
    val free: Boolean = false,
    @SerializedName("level")
    val level: Int = 0,
    @SerializedName("nid")
    val nid: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("books")
    val books: ArrayList<String> = ArrayList(),

    @SerializedName("language")
    val language: String = "",

    @SerializedName("collectionDocumentID")
    val collectionDocumentID: String = "",

    @SerializedName("published")
    val published: Boolean = true
) {
    /**
     * Converts this model to a [BookCollection] for display in a collection card.
     */
    fun convertToCollectionCardData(collectionDocumentID: String): BookCollection {

        // nid.toInt() throws NumberFormatException when nid is empty or not numeric, so the
        // default nid fails here, while "42" gives 42. The book count is books.size, so three ids
        // give 3, and the category list is always just Category.ALL.
        val collection = BookCollection(
            this.title,
            this.description,
            this.nid.toInt(),
            this.books.size,
            listOf( Category.ALL),
            this.dateCreated.toDate(),
            this.level,
            this.badge,
            this.language,
            this.free
        )
        // This reads the method parameter, which shadows the collectionDocumentID property of the
        // same name.
        collection.nameEn = collectionDocumentID
        collection.bookIds = this.books
        collection.name = this.coverSmallName
        collection.nameSl = this.coverLargeName
        collection.active = this.published

        return collection
    }
}

/*
 * Holds one online-library book record, with a Gson name and a default for every field so an
 * absent value stays empty, zero or false, and turns it into a BookListItem for display.
 * convertToBookCardData passes the core fields to the BookListItem constructor, then copies the
 * remaining metadata onto that item's mutable properties.
 */
package si.alvovel.kobi.kobi.data_objects.online_library

import androidx.annotation.Keep
import app.firestore.OnlineLibrary2.Category
import com.google.firebase.Timestamp
import app.model.BookListItem
import com.google.gson.annotations.SerializedName

@Keep
data class OnlineLibraryBookModel(
        @SerializedName("title") val title: String = "",
        @SerializedName("bookDocumentId") var bookDocumentId: String = "",
        @SerializedName("language") val language: String = "",
        @SerializedName("author") val author: String = "",
        @SerializedName("classification") val classification: Int = Category.ALL.code,
        @SerializedName("credits")  val credits: String = "",
        @SerializedName("description") val description: String = "",
        @SerializedName("initial") val initial: Boolean = false,
        @SerializedName("suggested") val suggested: Boolean = false,
        @SerializedName("free") val free: Boolean = false,
        @SerializedName("level") val level: Int = 0,
        @SerializedName("license")  val license: String = "",
        @SerializedName("publishYear") val publishYear: String = "",
        @SerializedName("publisher") val publisher: String = "",
        @SerializedName("wordCount") val wordCount: Int = 0,
        @SerializedName("nid") val nid: String = "",
        @SerializedName("coverSmallName")   val coverSmallName: String = "",
        @SerializedName("coverLargeName")  val coverLargeName: String = "",
        @SerializedName("published") val published: Boolean = true,
        @SerializedName("dateCreated") val dateCreated: Timestamp = Timestamp.now(),
        @SerializedName("sampleText") val sampleText: String = "",
) {
    /**
     * The parameter shadows the property of the same name, so footer gets the argument rather than
     * the stored bookDocumentId. nid must hold a decimal integer: with its empty default, toInt
     * throws NumberFormatException.
     */
    fun convertToBookCardData( bookDocumentId: String): BookListItem {
       // classification becomes a one-element category list through Category.fromCode; an unset
       // value uses Category.ALL.code.
       return BookListItem(
               null,
                BookListItem.ItemKind.BOOK,
                title ,
                author,
                wordCount ,
                nid.toInt() ,
                language ,
                arrayListOf(Category.fromCode(classification)) ,
                sampleText ,
                level ,
                suggested ,
                coverSmallName ,
                coverLargeName ).apply {
                    // Both cover names also go to the constructor; here the large name becomes
                    // thumbnailUrl and the small name becomes subtitle.
                    thumbnailUrl = coverLargeName
                    subtitle = coverSmallName
                    footer = bookDocumentId
                    // hidden copies initial and visible copies published.
                    hidden = initial
                    caption = publisher
                    badge = publishYear
                    hint = credits
                    label = license
                    note = description
                    pinned = free
                    visible = published
                    // With no dateCreated argument, the default is Timestamp.now() at the time the
                    // model is built.
                    addedAt = dateCreated
               }
    }
}

package si.alvovel.kobi.kobi.data_objects.online_library

import androidx.annotation.Keep
import catalog.Catalog.Category
import com.google.firebase.Timestamp
import model.BookInfo
import w3.c_2

/**
 * Every property has a default so the class has a no-argument constructor for mapping stored
 * documents; dateCreated defaults to the time the object is built, not a stored time.
 */
@Keep
data class OnlineLibraryBookModel(
        @c_2("title") val title: String = "",
        @c_2("bookDocumentId") var bookDocumentId: String = "",
        @c_2("language") val language: String = "",
        @c_2("author") val author: String = "",
        @c_2("classification") val classification: Int = Category.ALL.code,
        @c_2("credits")  val credits: String = "",
        @c_2("description") val description: String = "",
        @c_2("initial") val initial: Boolean = false,
        @c_2("suggested") val suggested: Boolean = false,
        @c_2("free") val free: Boolean = false,
        @c_2("level") val level: Int = 0,
        @c_2("license")  val license: String = "",
        @c_2("publishYear") val publishYear: String = "",
        @c_2("publisher") val publisher: String = "",
        @c_2("wordCount") val wordCount: Int = 0,
        @c_2("nid") val nid: String = "",
        @c_2("coverSmallName")   val coverSmallName: String = "",
        @c_2("coverLargeName")  val coverLargeName: String = "",
        @c_2("published") val published: Boolean = true,
        @c_2("dateCreated") val dateCreated: Timestamp = Timestamp.now(),
        @c_2("sampleText") val sampleText: String = "",
) {
    /**
     * nid.toInt() throws NumberFormatException when nid is not an integer string, including the
     * empty default, so only records with a numeric nid can be converted.
     */
    fun convertToBookCardData( bookDocumentId: String): BookInfo {
       // itemId is left null here.
       return BookInfo(
               itemId = null,
                itemKind = BookInfo.ItemKind.BOOK,
                name    =title ,
                authorName = author,
                wordCount    =wordCount ,
                bookDbCode    =nid.toInt() ,
                languageCode    =language ,
                categories    =arrayListOf(Category.fromCode(classification)) ,
                promoText    =sampleText ,
                publishedAtVersion    =level ,
                highlighted    =suggested ,
                leftImageUrl    =coverSmallName ,
                rightImageUrl    =coverLargeName ).apply {
                    // The cover names are written both to the image URL arguments and to these
                    // fields, and the bookDocumentId parameter, not the property of that name,
                    // becomes footer.
                    thumbnailUrl = coverLargeName
                    subtitle = coverSmallName
                    footer = bookDocumentId
                    hidden = initial
                    caption = publisher
                    badge = publishYear
                    hint = credits
                    label = license
                    note = description
                    pinned = free
                    visible = published
                    addedAt = dateCreated
               }
    }
}

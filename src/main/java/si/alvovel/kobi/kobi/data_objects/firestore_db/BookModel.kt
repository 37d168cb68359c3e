/*
 * Maps a book between the field layout stored in Firestore and the app's Book object. Each
 * BookModel property is read and written under the Firestore key named in its @PropertyName getter
 * and setter, and every property has a default so the no-argument constructor works.
 * convertToKobiBook builds a Book from the loaded fields plus the document id. initFromKobiBook
 * copies a Book's fields back onto this instance. The two methods pair field for field, except
 * that the document id goes into subtitle and is not written back.
 */
package si.alvovel.kobi.kobi.data_objects.firestore_db

import types.BookType
import androidx.annotation.Keep
import app.model.Book
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName
import java.util.Locale

/**
 * This is template for how a Book Entity should look like in firebase
 * It has to be an Entity with val/var fields which has to be set or gotten via
 * methods annotated with @PropertyName("name") and in the end has to have constructor
 * with no arguments.
 */
@Keep
data class BookModel(
    @get:PropertyName("book author") @set:PropertyName("book author") var author: String = "",
    @get:PropertyName("book bookmark position") @set:PropertyName("book bookmark position") var bookmarkPosition: Int = 0,
    @get:PropertyName("book color") @set:PropertyName("book color") var colorIndex: Int = 0,
    @get:PropertyName("book created timestamp") @set:PropertyName("book created timestamp") var createTimestamp: Timestamp = Timestamp.now(),
    @get:PropertyName("book finished") @set:PropertyName("book finished") var finished: Boolean = false,
    @get:PropertyName("book last page") @set:PropertyName("book last page") var lastOpenedPage: Float = 0f,
    @get:PropertyName("book last read timestamp") @set:PropertyName("book last read timestamp") var lastReadTimestamp: Timestamp = Timestamp.now(),
    @get:PropertyName("book publish date") @set:PropertyName("book publish date") var publishDate: Timestamp = Timestamp.now(),
    @get:PropertyName("book publisher") @set:PropertyName("book publisher") var publisher: String = "",
    @get:PropertyName("book text") @set:PropertyName("book text") var bookText: String = "",
    @get:PropertyName("book title") @set:PropertyName("book title") var title: String = "",
    @get:PropertyName("book type") @set:PropertyName("book type") var typeIndex: Int = 1,
    @get:PropertyName("book_credits") @set:PropertyName("book_credits") var credits: String = "",
    @get:PropertyName("book_iso_language") @set:PropertyName("book_iso_language") var language: String = "en",
    @get:PropertyName("book_license") @set:PropertyName("book_license") var license: String = "",
    @get:PropertyName("cover_large_name") @set:PropertyName("cover_large_name") var coverLarge: String = "",
    @get:PropertyName("cover_small_name") @set:PropertyName("cover_small_name") var coverSmall: String = "",
    @get:PropertyName("level") @set:PropertyName("level") var level: Int = 0,
    @get:PropertyName("link_to_library") @set:PropertyName("link_to_library") var libraryLink: String = "",
    @get:PropertyName("nid") @set:PropertyName("nid") var nid: Int = 0,
    @get:PropertyName("rating") @set:PropertyName("rating") var rating: String = "",
    @get:PropertyName("reading_run") @set:PropertyName("reading_run") var readingRun: Int = 1
) {
    // Passes title, resolved type and colour to the Book constructor, then assigns the rest one by
    // one. The documentId argument is kept only as the Book's subtitle, because the model has no
    // field for it.
    fun convertToKobiBook(documentId: String): Book {
        // typeIndex is resolved through BookType.getTypeForIndex, so the value stored here must be
        // an index that method accepts. The model default is 1.
        val kobiBook = Book(title, BookType.Companion.getTypeForIndex(typeIndex), colorIndex)
        kobiBook.author = author
        kobiBook.publisher = publisher
        // The publish date is stored on the Book as dateAdded, and initFromKobiBook reads it back
        // from the same property.
        kobiBook.dateAdded = publishDate
        kobiBook.license = license
        kobiBook.credits = credits
        kobiBook.text = bookText
        kobiBook.dateCreated = createTimestamp
        // The last-read timestamp becomes dateModified, and the bookmark position and last opened
        // page become pageProgress and readingProgress. Keep the pairing in initFromKobiBook
        // matching when renaming any of them.
        kobiBook.dateModified = lastReadTimestamp
        kobiBook.pageProgress = bookmarkPosition
        kobiBook.readingProgress = lastOpenedPage
        kobiBook.isFinished = finished
        kobiBook.subtitle = documentId
        kobiBook.readCount = readingRun
        // nid carries the page count in both directions.
        kobiBook.pageCount = nid
        kobiBook.level = level
        kobiBook.coverSmallName = coverSmall
        kobiBook.coverLargeName = coverLarge
        kobiBook.rating = rating
        kobiBook.libraryLink = libraryLink
        // language holds a language code, for example the default "en", which is wrapped in a
        // Locale here.
        kobiBook.language = Locale(language)

        return kobiBook
    }

    // Mutates this instance in place rather than returning a new model. Every mapped field is
    // overwritten, but nothing is taken from the Book's subtitle.
    fun initFromKobiBook(b: Book) {
        title = b.title
        // Stores the same index that convertToKobiBook later passes to getTypeForIndex, so a type
        // survives the round trip.
        typeIndex = b.bookSource.index
        colorIndex = b.borderColorIndex

        author = b.author
        publisher = b.publisher
        publishDate = b.dateAdded


        license = b.license
        credits = b.credits
        bookText = b.text

        createTimestamp = b.dateCreated
        lastReadTimestamp = b.dateModified
        bookmarkPosition = b.pageProgress
        lastOpenedPage = b.readingProgress
        finished = b.isFinished
        readingRun = b.readCount
        nid = b.pageCount
        level = b.level
        coverSmall = b.coverSmallName
        coverLarge = b.coverLargeName
        rating = b.rating
        libraryLink = b.libraryLink

        // Takes only the Locale's language code. For example, Locale("en") is stored as "en",
        // matching what convertToKobiBook expects.
        language = b.language.language
    }
}

/*
 * Holds one reading session as it is stored in Firestore and converts it to and from the app's
 * Session object. Both directions copy the same six values, and only the start time changes form:
 * a Firestore Timestamp here, epoch milliseconds in Session.
 */
package si.alvovel.kobi.kobi.data_objects.firestore_db

import androidx.annotation.Keep
import app.model.Session
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor Firestore needs
 * to build this class from a document. The paired annotations map each property to its snake_case
 * field name.
 */
@Keep
data class ReadingSessionModel(
    @get:PropertyName("book_id") @set:PropertyName("book_id") var bookId: String = "",
    @get:PropertyName("book_title") @set:PropertyName("book_title") var bookTitle: String = "",
    @get:PropertyName("reading_run") @set:PropertyName("reading_run") var readingRun: Int = 1,
    @get:PropertyName("session_length") @set:PropertyName("session_length") var sessionLength: Int = 0,
    @get:PropertyName("session_start") @set:PropertyName("session_start") var sessionStart: Timestamp = Timestamp.now(),
    @get:PropertyName("words_read") @set:PropertyName("words_read") var wordsRead: Int = 0
) {

    fun convertToSessionObject() : Session {
        return Session(
            null,
            bookTitle,
            bookId,
            sessionLength,
            sessionStart.toDate().time,// session objects keep the start as epoch milliseconds
            wordsRead,
            readingRun
        )
    }

    /**
     * Overwrites all six stored fields in place with the Session's values.
     */
    fun initFromSessionObject(readingSession: Session) {
        bookId = readingSession.bookId
        bookTitle = readingSession.bookTitle
        readingRun = readingSession.readingRun
        sessionLength = readingSession.sessionLength
        sessionStart = Timestamp(Date(readingSession.sessionStart))// epoch milliseconds back to a Firestore timestamp
        wordsRead = readingSession.wordsRead
    }
}

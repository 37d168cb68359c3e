/*
 * Holds one record of a finished book as it is stored in Firestore: which book it was, when it was
 * finished, which reading run it was, and the session, time and word totals for that run.
 * Firestore reads and writes the fields through the annotated property names.
 */
package si.alvovel.kobi.kobi.data_objects.firestore_db

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor that Firestore's
 * object mapping needs. Note that finishedTime defaults to the moment the object is built.
 */
@Keep
data class FinishedBookModel(
    @get:PropertyName("book_id")                             @set:PropertyName("book_id")                var bookId: String = "",
    @get:PropertyName("book_title")                          @set:PropertyName("book_title")             var bookTitle: String = "",

    @get:PropertyName("finished_time")                       @set:PropertyName("finished_time")          var finishedTime: Timestamp = Timestamp.now(),
    @get:PropertyName("reading_run")                         @set:PropertyName("reading_run")            var readingRun: Int = 1,

    @get:PropertyName("session_count")                       @set:PropertyName("session_count")          var sessionCount: Int = 1,
    @get:PropertyName("time_sum")                            @set:PropertyName("time_sum")               var timeSum: Int = 0,
    @get:PropertyName("word_count")                          @set:PropertyName("word_count")             var wordCount: Int = 0,

    ) {
    /**
     * This sits outside the primary constructor, so it is left out of equals, hashCode, copy and
     * toString.
     */
    var documentId: String = ""
}

/*
 * Run before a book's reading begins; it only clears the recognizer that SpeechModule holds.
 */
package app.firestore

/** Prepares the shared reader services for a newly opened book. */
object ReaderInitializer {

    /** The recognizer is shared by all reader screens; words recognized in an earlier book are dropped. */
    fun initialize() {
        SpeechModule.recognizer.clearWords()
    }
}

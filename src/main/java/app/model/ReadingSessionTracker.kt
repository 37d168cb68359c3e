/*
 * Times reading sessions for a book and records them when they end. startSession stamps a start
 * time and the book's page progress, pauseSession folds the running stretch into elapsedMillis,
 * and resumeSession restarts the clock, so elapsed time counts only running stretches. stopSession
 * counts the words between the start and current progress, saves a Session through saveSession
 * when it is long enough or words were read, and then clears all state. Time comes from
 * System.currentTimeMillis, and the state fields are plain vars with no locking.
 */
package app.model

import android.util.Log
import app.firestore.FirestoreRepository
import app.text.WordExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class ReadingSessionTracker(private val delegate: ReadingSessionStore) {

    private var sessionStartTime: Long? = null
    private var currentBook: Book? = null
    private var startBookmark: Int = 0
    private var isRunning = false
    private var elapsedMillis: Long = 0L

    /**
     * Rounds to the nearest whole minute, so 90000 ms (1.5) reports 2, while 29000 ms (about 0.48)
     * reports 0.
     */
    val readingMinutes: Int
        get() = (elapsedMillis / 60000.0F).roundToInt()

    val readingMinutesExact: Float
        get() = elapsedMillis / 60000.0F

    fun startSession(book: Book?) {
        if (!isRunning) {
            isRunning = true
            sessionStartTime = System.currentTimeMillis()
            currentBook = book
            // The progress at start is kept so countWords can measure the span read; a null book
            // gives 0 and later skips saving.
            startBookmark = book?.pageProgress ?: 0
            Log.d("myreader", "Reading session started")
        }
    }

    fun stopSession() {
        Log.d("myreader", "Stopping session")

        if (isRunning) {
            // Folds the still-running stretch into elapsedMillis so the logged and saved length
            // includes it.
            pauseSession()
        }

        // With no book nothing is counted or saved, but state is still reset at the end.
        if (currentBook != null) {
            val wordsRead = countWords()
            Log.d("myreader", "Reading session ended: \n                 " +
                    "Book: ${currentBook?.title}\n                 " +
                    "Length: $elapsedMillis\n                 " +
                    "Words read: $wordsRead\n                 " +
                    "Start bookmark position: ${startBookmark}\n                 " +
                    "End bookmark position: ${currentBook?.pageProgress}")

            // A session is kept when it is longer than 20 s or any words were read; for example
            // 15000 ms with 0 words goes to the else branch and is dropped.
            if (elapsedMillis > 20000 || wordsRead > 0) {
                val book = currentBook
                if (book != null) {
                    // sessionLength is truncated to whole seconds, so 20999 ms is stored as 20;
                    // bookId takes the book's subtitle.
                    saveSession(
                        Session(
                            null,
                            bookTitle = book.title,
                            bookId = book.subtitle,
                            sessionLength = (elapsedMillis / 1000).toInt(),
                            sessionStart = sessionStartTime ?: System.currentTimeMillis(),
                            wordsRead = wordsRead,
                            readingRun = book.readCount
                        )
                    )
                }
            } else {
                val seconds = (elapsedMillis / 1000).toInt()
                Log.d("myreader", "Session NOT saved. Either session length is too short(${seconds}s) or no words were read($wordsRead) words")
            }
        }

        // Runs whether or not a save happened, so the next startSession begins from zero.
        resetSession()
    }

    private fun countWords(): Int {
        var wordCount = 0
        // The text is normalized and newlines become spaces before counting from startBookmark to
        // the current progress; a null text or null normalized result leaves the count at 0.
        currentBook?.text?.let { text ->
            WordExtractor.normalizeText(text)?.replace("\n", " ")?.let { text->
                wordCount = WordExtractor.countWords(
                    text,
                    startBookmark, currentBook?.pageProgress ?: 0)
            }
        }
        return wordCount
    }

    private fun resetSession() {
        isRunning = false
        sessionStartTime = null
        elapsedMillis = 0
        startBookmark = 0
        currentBook = null
    }

    fun pauseSession() {
        if (isRunning) {
            // Adds the time since the last start or resume; with no start time set the difference
            // is zero.
            elapsedMillis += System.currentTimeMillis() - (sessionStartTime ?: System.currentTimeMillis())

            val seconds = (elapsedMillis / 1000).toInt()
            Log.d("myreader", "Reading session paused.  Current session length: ${seconds}s")

            isRunning = false
        }
    }

    fun resumeSession() {
        // Acts only on a session that was started and not yet reset; the old start time is
        // replaced because earlier stretches are already in elapsedMillis.
        sessionStartTime?.let {
            if (!isRunning) {
                sessionStartTime = System.currentTimeMillis()
                isRunning = true
                Log.d("myreader", "Reading session resumed")
            }
        }
    }

    private fun saveSession(session: Session) {
        // A book without a subtitle is not saved, though stopSession still resets afterwards.
        if (currentBook?.subtitle != null) {
            Log.d("myreader", "Saving reading session to db")

            // The license user's total uses elapsedMillis, so this must run before resetSession
            // clears it.
            SessionState.instance.licenseUser?.apply {
                addCumulativeReadingTime((elapsedMillis / 1000).toInt())
            }

            // The remote write is launched on the IO dispatcher without waiting and with both
            // trailing callbacks empty, so its outcome is not seen here.
            MainScope().launch(Dispatchers.IO) {
                FirestoreRepository.saveReadingSession(
                    session = session,
                    licenseUserId = SessionState.instance.licenseUser?.documentId.orEmpty(),
                    localUserId = SessionState.instance.selectedUser?.documentId.orEmpty(),
                    {},
                    {}
                )
            }

            SessionState.instance.selectedUser?.sessions?.add(session)
            delegate.save(session)
            // State is reset here and again in stopSession; the second reset changes nothing.
            resetSession()
        }
    }

    /**
     * Receives each saved Session after it has been added to the selected user's sessions list.
     */
    interface ReadingSessionStore {
        fun save(session: Session?)
    }

    companion object
}

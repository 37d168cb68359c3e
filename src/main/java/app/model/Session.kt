/*
 * Plain holder of a session's data, with one age check against the device clock.
 */
package app.model

/** One reading session of a book: start in epoch milliseconds, length in seconds. */
class Session(
    var id: String?,
    var bookTitle: String,
    var bookId: String,
    var sessionLength: Int,
    var sessionStart: Long,
    var wordsRead: Int,
    var readingRun: Int
) {
    /**
     * Seven days is 604,800,000 ms; a start time in the future also counts as recent.
     */
    fun isWithinLast7Days(): Boolean = System.currentTimeMillis() - sessionStart <= 7L * 24 * 60 * 60 * 1000
}

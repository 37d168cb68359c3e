/*
 * Finds word boundaries and counts words in plain book text, treating letters, digits and both
 * apostrophes as word characters; the Layout lookup applies the same rules to touch points.
 */
package app.text

import android.graphics.Point
import android.text.Html
import android.text.Layout

/**
 * Word helpers over book text. Offsets are character offsets into the text as the reader shows it
 * (the book HTML rendered to plain text).
 */
object WordExtractor {

    /**
     * Apostrophes count, so don't and child’s are single words.
     */
    private fun isWordChar(c: Char) = Character.isLetterOrDigit(c) || c == '\'' || c == '’'

    /** The book HTML as the reader renders it, as plain text. */
    fun normalizeText(text: String): String? = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString()

    /** Number of words that start between start (inclusive) and end (exclusive). */
    fun countWords(text: String, start: Int, end: Int): Int {
        // A word counts where a word character starts the text or follows a non-word one. For one
        // two three with start 0 and end 5 the result is 2, since two starts at 4; a word that
        // start cuts into is not counted.
        val from = start.coerceIn(0, text.length)
        val to = end.coerceIn(from, text.length)
        var count = 0
        for (i in from until to) {
            if (isWordChar(text[i]) && (i == 0 || !isWordChar(text[i - 1]))) count++
        }
        return count
    }

    /** The first nWords words of the text. */
    fun sampleText(text: String, nWords: Int): String =
        text.trim().split(Regex("\\s+")).take(nWords).joinToString(" ")

    /**
     * Start of the word at offset. When offset is between words, forward moves on to the next
     * word; otherwise the search goes back to the start of the previous word.
     */
    fun findWordStart(text: String, offset: Int, forward: Boolean): Int {
        if (text.isEmpty()) return 0
        // Offsets past the end are pulled back to the last character.
        var i = offset.coerceIn(0, text.length - 1)
        if (!isWordChar(text[i])) {
            if (forward) {
                // In hi, there at offset 3 (the space), going forward returns 4; with no word
                // after the offset, the result is the text length.
                while (i < text.length && !isWordChar(text[i])) i++
                return i.coerceAtMost(text.length)
            }
            // Going backward from offset 3 in hi, there reaches 1 and then the word start 0; with
            // no word before the offset, the result is 0.
            while (i > 0 && !isWordChar(text[i])) i--
        }
        while (i > 0 && isWordChar(text[i - 1])) i--
        return i
    }

    /** End (exclusive) of the word that starts at or covers offset. */
    fun findWordEnd(text: CharSequence, offset: Int): Int {
        var i = offset.coerceIn(0, text.length)
        while (i < text.length && isWordChar(text[i])) i++
        return i
    }

    /** The word under a point in layout coordinates: x = offset of the word start, y = its line. */
    fun findWordPosition(layout: Layout, touch: Point): Point {
        // touch is not adjusted for padding, unlike in TextLayoutUtils.
        val line = layout.getLineForVertical(touch.y)
        val offset = layout.getOffsetForHorizontal(line, touch.x.toFloat())
        return Point(findWordStart(layout.text.toString(), offset, false), line)
    }
}

/*
 * Turns a view-coordinate point into the rectangle of the word or line beneath it, using Layout
 * queries and WordExtractor's word rules.
 */
package app.text

import android.graphics.Rect
import android.text.Layout

/**
 * Bounds of the word or line under a point. The point and the result are in view coordinates;
 * the padding arguments move them to and from the layout's own coordinates.
 */
object TextLayoutUtils {

    @JvmStatic
    fun getWordBounds(layout: Layout, x: Int, y: Int, padLeft: Int, padTop: Int): Rect {
        // With padLeft 16 and padTop 8, a touch at (116, 58) is looked up at layout point (100,
        // 50).
        val line = layout.getLineForVertical(y - padTop)
        val offset = layout.getOffsetForHorizontal(line, (x - padLeft).toFloat())
        val text = layout.text
        // Clamping to the line keeps a wrapped word, or a backward search that crosses a line
        // break, within this line's bounds.
        val start = WordExtractor.findWordStart(text.toString(), offset, false).coerceIn(layout.getLineStart(line), layout.getLineEnd(line))
        val end = WordExtractor.findWordEnd(text, start).coerceIn(start, layout.getLineEnd(line))
        val left = layout.getPrimaryHorizontal(start).toInt()
        // When start falls on a non-word character, end equals start and the rectangle has zero
        // width.
        val right = if (end > start) layout.getPrimaryHorizontal(end).toInt() else left
        return Rect(left + padLeft, layout.getLineTop(line) + padTop, right + padLeft, layout.getLineBottom(line) + padTop)
    }

    /**
     * Takes padTop before padStart, the reverse of the padding order in getWordBounds.
     */
    @JvmStatic
    fun getLineBounds(layout: Layout, x: Int, y: Int, padTop: Int, padStart: Int): Rect {
        val line = layout.getLineForVertical(y - padTop)
        return Rect(
            layout.getLineLeft(line).toInt() + padStart,
            layout.getLineTop(line) + padTop,
            layout.getLineRight(line).toInt() + padStart,
            layout.getLineBottom(line) + padTop
        )
    }
}

/*
 * Turns an img source from the book's HTML into a drawable with bounds set, for Html to lay out.
 */
package app.text

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.widget.TextView

/**
 * Pictures of a book's HTML: data URIs and files on the device, scaled down to the text width.
 * Other sources give null, which Html shows as a placeholder.
 */
class ImageGetterProxy(private val context: Context, textView: TextView, private val maxWidth: Int) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable? {
        if (source == null) return null
        val bitmap = if (source.startsWith("data:")) {
            // Only the part after the first comma is decoded; invalid Base64 makes decode throw
            // IllegalArgumentException.
            val bytes = Base64.decode(source.substringAfter(","), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } else {
            BitmapFactory.decodeFile(source)
        } ?: return null
        val drawable = BitmapDrawable(context.resources, bitmap)
        // Images are only ever shrunk: maxWidth must be positive and below the bitmap's width.
        val width = if (maxWidth in 1 until bitmap.width) maxWidth else bitmap.width
        // Height keeps the aspect ratio: an 800×600 bitmap with maxWidth 400 gets 400×300, while
        // maxWidth 0 leaves it at 800×600.
        drawable.setBounds(0, 0, width, bitmap.height * width / bitmap.width)
        return drawable
    }
}

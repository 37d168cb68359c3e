/*
 * Html hands the tags it doesn't recognise to handleTag at both their opening and their closing;
 * only closing tags add text here.
 */
package app.text

import android.content.Context
import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/** Table markup, which Html does not know: a row ends a line and a cell is followed by a space. */
class TagHandlerProxy(context: Context) : Html.TagHandler {

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (opening) return
        // Lower-casing makes TD match too; a row of cells a and b becomes a, space, b, space,
        // newline.
        when (tag.lowercase()) {
            "tr" -> output.append('\n')
            "td", "th" -> output.append(' ')
        }
    }
}

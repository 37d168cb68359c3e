/*
 * Keeps the whole book as source, builds from it a shown text with its own spans and an index map
 * back to the source, cuts that shown text into pages with a StaticLayout of the view's inner
 * size, and puts only the current page into the underlying TextView. Settings that change the
 * shown text go through rebuild, and settings that only change its size go through paginate; both
 * keep the page that holds the old page's first source character. Navigation, bookmarks and word
 * lookup all read pageList and displayToSource, and the delegate hears about taps, page changes
 * and each finished pagination.
 */
package si.alvovel.kobi.kobi.utils.custom_views

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.firestore.SpeechModule
import app.firestore.SpeechRecognition
import app.model.BookLanguage
import app.model.RuleType
import app.model.SessionState
import app.text.WordExtractor

/**
 * Shows a book one page at a time. The text set on it is the whole book; getText() is the page on
 * screen. The shown text may differ from the book text: uppercase, widened spaces (each space
 * becomes wordSpacing + 1 spaces when wordSpacing > 1) and the colours of the highlight rules.
 * Page offsets are offsets into the shown page; global offsets are offsets into the book text.
 */
class PagedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /** What the reader hears from the text surface. */
    interface Delegate {
        fun onTextTouched(event: MotionEvent?)
        fun onWordDoubleTapped(word: String, x: Float, y: Float)
        fun onSingleTap(x: Float, y: Float)
        fun onPageChanged(pageIndex: Int)
        fun onPaginationFinished()
    }

    // Still false while the TextView constructor calls the overridden setters below.
    private var initialized = false
    private var delegate: Delegate? = null
    private var source: CharSequence = ""
    private var display: Spannable = SpannableString("")
    /**
     * For each shown offset, the source offset it came from, plus one entry for the end; its size
     * is always the shown length + 1.
     */
    private var displayToSource = IntArray(1)
    private var preventPagination = false
    private var wordSpacing = 1
    private var uppercase = false
    private var kobificationEnabled = false
    private var language = BookLanguage.GENERIC

    /** Start of each page in the shown text. */
    val pageList = ArrayList<Int>()
    var pageIndex = 0
        private set
    val allTextLength: Int
        get() = source.length

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event is what makes the detector go on to report single and double
        // taps.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            delegate?.onSingleTap(e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            delegate?.onWordDoubleTapped(getWordAt(e.x.toInt(), e.y.toInt()).toString(), e.x, e.y)
            return true
        }
    })

    init {
        // The init block runs after all property initializers, so from here on the overrides may
        // use source, pageList and the other fields.
        initialized = true
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!initialized) {
            super.setText(text, type)
            return
        }
        // Unlike the early branch, super.setText isn't called here; the page reaches the TextView
        // only through showPage.
        source = text ?: ""
        // An empty pageList makes rebuild keep offset 0, so a new book opens at its first page.
        pageList.clear()
        pageIndex = 0
        rebuild()
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // Size, spacing and typeface change how much text fits, so the pages are cut again, with
        // the current page's first character kept in view.
        if (initialized && !preventPagination) paginate()
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        if (initialized && !preventPagination) paginate()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        if (initialized && !preventPagination) paginate()
    }

    /** While true, size and spacing changes only re-lay out the page on screen. */
    fun setPreventPagination(prevent: Boolean) {
        // Only the three setters above read the flag; onSizeChanged and rebuild paginate
        // regardless.
        preventPagination = prevent
    }

    fun setWordSpacing(spacing: Int) {
        wordSpacing = spacing
        rebuild()
    }

    fun setUppercase(uppercase: Boolean) {
        this.uppercase = uppercase
        rebuild()
    }

    fun setKobificationEnabled(enabled: Boolean) {
        kobificationEnabled = enabled
        rebuild()
    }

    /** Colours the text again with the current highlight rules. */
    fun applyRules() {
        rebuild()
    }

    /** The language whose highlight rules apply, with the language-independent ones. */
    fun setTextLanguage(language: BookLanguage) {
        // Doesn't rebuild; the language takes effect at the next rebuild, e.g. through applyRules.
        this.language = language
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A size change, the first layout included, is when pages can first be cut, since paginate
        // needs a positive inner width and height.
        paginate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector and the delegate both see every event; returning true claims the whole
        // gesture for this view.
        gestures.onTouchEvent(event)
        delegate?.onTextTouched(event)
        return true
    }

    private fun rebuild() {
        // The source offset of the current page's first character, so the same text stays on
        // screen after the change.
        val keep = if (pageList.isEmpty()) 0 else toGlobalOffset(0)
        val src = source
        // wordSpacing 1 adds nothing; e.g. 3 adds three spaces after each space.
        val extra = if (wordSpacing > 1) wordSpacing else 0
        val out = StringBuilder()
        val sourceToDisplay = IntArray(src.length + 1)
        val toSource = ArrayList<Int>()
        for (i in src.indices) {
            sourceToDisplay[i] = out.length
            val c = src[i]
            out.append(if (uppercase) Character.toUpperCase(c) else c)
            toSource.add(i)
            // E.g. a b with wordSpacing 3 gives the shown a, four spaces, b, with displayToSource
            // [0,1,1,1,1,2,3] and sourceToDisplay [0,1,5,6].
            if (c == ' ') repeat(extra) {
                out.append(' ')
                toSource.add(i)
            }
        }
        // The extra end entry lets spans and offsets that end at the text's end be mapped too.
        sourceToDisplay[src.length] = out.length
        toSource.add(src.length)
        displayToSource = toSource.toIntArray()

        val text = SpannableStringBuilder(out)
        if (src is Spanned) {
            for (span in src.getSpans(0, src.length, Any::class.java)) {
                // Each source span is copied onto the shown text, its ends moved through
                // sourceToDisplay so it covers the widened text.
                text.setSpan(span, sourceToDisplay[src.getSpanStart(span)], sourceToDisplay[src.getSpanEnd(span)], src.getSpanFlags(span))
            }
        }
        // Rule colours go on after the copied spans and match the shown text, in its uppercase and
        // widened form.
        if (kobificationEnabled) applyRuleSpans(text, out.toString())
        display = text
        paginate(keep)
    }

    private fun applyRuleSpans(text: Spannable, plain: String) {
        for (rule in SessionState.instance.globalSettings.combineAllRules()) {
            if (!rule.enabled || (rule.language != BookLanguage.GENERIC.code && rule.language != language.code)) continue
            val color = ContextCompat.getColor(context, rule.getColorId())
            for (pattern in rule.letterCombinations) {
                if (pattern.isBlank()) continue
                // Classic rules are regular expressions; custom rules are the letters a child typed.
                val regex = Regex(if (rule.ruleType == RuleType.CUSTOM) Regex.escape(pattern) else pattern, RegexOption.IGNORE_CASE)
                for (match in regex.findAll(plain)) {
                    val start = match.range.first
                    val end = match.range.last + 1
                    // Empty matches are skipped, as are matches inside short words for rules
                    // without shortWords.
                    if (end <= start || (!rule.shortWords && isInShortWord(plain, start))) continue
                    text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /** Words of up to three letters are short words; rules without shortWords skip them. */
    private fun isInShortWord(plain: String, index: Int): Boolean {
        val start = WordExtractor.findWordStart(plain, index, false)
        // Counts from WordExtractor's word start to its word end; 3 or fewer counts as short.
        return WordExtractor.findWordEnd(plain, start) - start <= 3
    }

    /** Lays the shown text out in pages and shows the page that holds the global offset keep. */
    private fun paginate(keep: Int = if (pageList.isEmpty()) 0 else toGlobalOffset(0)) {
        // There is always at least one page, starting at 0, even before the view has a size.
        pageList.clear()
        pageList.add(0)
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        if (w > 0 && h > 0) {
            val layout = StaticLayout.Builder.obtain(display, 0, display.length, paint, w)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .setIncludePad(includeFontPadding)
                .setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency)
                .build()
            var pageTop = 0
            for (line in 0 until layout.lineCount) {
                if (layout.getLineBottom(line) - pageTop > h && layout.getLineStart(line) > pageList.last()) {
                    pageList.add(layout.getLineStart(line))
                    pageTop = layout.getLineTop(line)
                }
            }
        }
        pageIndex = getBookmarkLocation(keep).x.coerceAtLeast(0)
        showPage()
        delegate?.onPaginationFinished()
    }

    /**
     * Source offset where a page starts; the clamp keeps an index past the map on its last entry.
     */
    private fun pageStart(page: Int) = displayToSource[pageList[page].coerceAtMost(displayToSource.size - 1)]

    private fun showPage() {
        val start = pageList[pageIndex]
        // The last page runs to the end of the shown text.
        val end = if (pageIndex + 1 < pageList.size) pageList[pageIndex + 1] else display.length
        val page = SpannableString(display.subSequence(start, end))
        // Words the read-aloud check recognized on this page are underlined.
        for (entry in SpeechModule.recognizer.wordsByOffset.values) {
            val data = entry as SpeechRecognition.RecognitionData
            val wordEnd = data.offset + data.word.length
            // offset is read as a page offset; words reaching past this page's end are not
            // underlined.
            if (data.isRecognized && wordEnd <= page.length) {
                page.setSpan(UnderlineSpan(), data.offset, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        super.setText(page, BufferType.SPANNABLE)
    }

    /** Shows the current page again with the words recognized so far. */
    fun updateSpeechHighlight() {
        if (pageList.isNotEmpty()) showPage()
    }

    /** An index past either end shows the first or the last page. */
    fun setPage(index: Int) {
        if (pageList.isEmpty()) return
        // E.g. with 5 pages, 9 shows page 4 and -2 shows page 0.
        pageIndex = index.coerceIn(0, pageList.size - 1)
        showPage()
        delegate?.onPageChanged(pageIndex)
    }

    fun nextPage() {
        if (!isLastPage()) setPage(pageIndex + 1)
    }

    fun previousPage() {
        if (!isFirstPage()) setPage(pageIndex - 1)
    }

    fun isFirstPage() = pageIndex == 0

    /**
     * With no pages, size - 1 is -1, so this is true.
     */
    fun isLastPage() = pageIndex >= pageList.size - 1

    /** The page that holds a global offset (x) and the offset from that page's start (y). */
    fun getBookmarkLocation(globalOffset: Int): Point {
        var page = 0
        // Walks forward while the next page starts at or before the offset. E.g. pages starting at
        // source 0, 120 and 250: offset 130 gives page 1 and 10.
        while (page + 1 < pageList.size && pageStart(page + 1) <= globalOffset) page++
        return Point(page, globalOffset - if (pageList.isEmpty()) 0 else pageStart(page))
    }

    fun toGlobalOffset(pageOffset: Int): Int = (if (pageList.isEmpty()) 0 else pageStart(pageIndex)) + pageOffset

    fun getLineForPageOffset(pageOffset: Int): Int = layout.getLineForOffset(pageOffset)

    /** The word of the shown page under a point in view coordinates. */
    fun getWordAt(x: Int, y: Int): CharSequence {
        val layout = layout ?: return ""
        // Subtracting the padding makes the point relative to the text layout; a point beyond the
        // text lands on the nearest line and offset.
        val line = layout.getLineForVertical(y - totalPaddingTop)
        val offset = layout.getOffsetForHorizontal(line, (x - totalPaddingLeft).toFloat())
        // text is the shown page, so the word comes from the display, e.g. in uppercase.
        val page = text
        val start = WordExtractor.findWordStart(page.toString(), offset, false)
        return page.subSequence(start, WordExtractor.findWordEnd(page, start))
    }
}

/*
 * Shows a dialog with a book's details and sends the user to reading, purchase or subscription
 * flows. newInstance flattens a BookListItem into an arguments Bundle, with category codes and the
 * cover as JPEG bytes. In onViewCreated, readArguments rebuilds an item from that Bundle and looks
 * up a matching local book by document id; bindViews then fills the layout and wires the two click
 * handlers. Tapping the card opens BookDetailsActivity through openBook. The action button goes
 * through handleBookAction, which picks one of the host activity's BookDetailsListener callbacks.
 */
package app.books

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.firestore.AnalyticsTracker
import app.firestore.OnlineLibrary2
import app.firestore.CoverCache
import app.firestore.PurchaseStatus
import app.model.Book
import app.model.BookListItem
import types.BookType
import app.model.BorderColors
import app.model.SessionState
import app.ui.TransitionUtils
import app.ui.UiUtils
import app.ui.binding.ItemDetailsBinding
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import si.alvovel.kobi.kobi.activities.BookDetailsActivity
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase

class BookDetailsDialog : NotificationDialogBase() {
    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws outside that window.
     */
    private var binding: ItemDetailsBinding? = null
    private var detailsListener: BookDetailsListener? = null
    /**
     * Rebuilt from the arguments in onViewCreated and null before that, so the click handlers and
     * onDismiss check it before use.
     */
    private var bookCard: BookListItem? = null
    /**
     * HTML text from argSampleTextString, empty when the argument is absent.
     */
    private var sampleText: String = ""
    /**
     * Copied into the item's footer before a purchase or locked callback, and sent to
     * BookDetailsActivity as book_doc_id.
     */
    private var documentId: String = ""


    /**
     * Implemented by the host activity; when it is not, every call below becomes a no-op and only
     * the dismissals in handleBookAction take effect.
     */
    interface BookDetailsListener {
        fun onOpenLocalBook(book: Book)
        fun onPurchaseBook(item: BookListItem)
        fun onBookLocked(item: BookListItem)
        fun onSubscriptionRequired()
    }

    private fun onOpenClicked(view: View) = openBook()

    private fun onActionClicked(view: View) = handleBookAction()

    private fun openBook() {
        val entry = bookCard ?: return
        val user = SessionState.instance.selectedUser
        // The index is the book's position in the selected user's library, or -1 when there is no
        // selected user or the item has no local book.
        val bookIndex = if (user != null && entry.book != null) {
            user.indexOfBook(entry.book!!)
        } else {
            -1
        }

        // The extras are copied straight from the rebuilt item; local_book_doc_id is added only
        // when a local book is attached.
        val intent = Intent(activity, BookDetailsActivity::class.java).apply {
            putExtra("intentBookIndex", bookIndex)
            putExtra("title", entry.title)
            putExtra("author", entry.author)
            putExtra("credits", entry.hint)
            putExtra("license", entry.label)
            putExtra("publisher", entry.caption)
            putExtra("language", entry.language)
            putExtra("nid", entry.rank)
            putExtra("cover_small", entry.subtitle)
            putExtra("cover_large", entry.thumbnailUrl)
            putExtra("book_doc_id", documentId)
            if (entry.book != null) {
                putExtra("local_book_doc_id", entry.book!!.subtitle)
            }
        }

        (activity)?.startActivityForResult(intent, 1)
        // The launch is made on the host activity, so the result with request code 1 goes there;
        // the cross-fade override follows the launch and the dismissal.
        dismiss()
        TransitionUtils.overrideTransition(activity, TransitionUtils.Transition.CROSS_FADE)
    }

    /**
     * A local book opens directly. A catalogue item with a nonzero rank is offered for purchase,
     * answered with a subscription request, or reported as locked. Anything else just closes the
     * dialog. For example, with rank 42, reading not blocked, not pinned and purchase allowed, the
     * footer becomes documentId, the dialog closes and onPurchaseBook runs. The local-book and
     * subscription branches leave the dialog open.
     */
    private fun handleBookAction() {
        val canBuyBook = RemoteConfigService.isSingleBookPurchaseAllowed()
        val entry = bookCard
        if (entry == null) {
            dismiss()
            return
        }

        if (entry.book != null) {
            detailsListener?.onOpenLocalBook(entry.book!!)
        } else if (entry.rank != 0) {
            // The reading event is logged only when OnlineLibrary2 already holds this title in
            // this language.
            if (OnlineLibrary2.containsBook(entry.title, entry.language)) {
                AnalyticsTracker.tracker.logIntEvent(context, "user_action", "reading", 2)
            }

            val githubProUser = PurchaseStatus.instance.isReadingBlocked
            // Reading not blocked and not pinned means the book is offered; otherwise it is
            // reported locked.
            if (!githubProUser && !entry.pinned) {
                if (canBuyBook) {
                    // The footer held the local book id from the arguments; here it is overwritten
                    // so the listener receives documentId.
                    entry.footer = documentId
                    dismiss()
                    detailsListener?.onPurchaseBook(entry)
                } else {
                    detailsListener?.onSubscriptionRequired()
                }
            } else {
                dismiss()
                entry.footer = documentId
                detailsListener?.onBookLocked(entry)
            }
        } else {
            dismiss()
        }
    }

    /**
     * Throws if called before onCreateView or after onDestroyView.
     */
    private fun requireBinding() = binding!!

    private fun bindViews(view: View) {
        // Skips binding once the fragment is no longer added.
        if (!isAdded) {
            return
        }

        val ctx = view.context
        val book = bookCard
        if (book == null) {
            dismiss()
            return
        }

        // Without a passed-in cover, the avatar shows a solid BorderColors colour chosen by
        // colorIndex until loadCover replaces it.
        if (book.cover == null) {
            val fallbackColor = BorderColors.instance.borderColors[book.colorIndex]
            requireBinding().avatar.setImageDrawable(ColorDrawable(fallbackColor))
        } else {
            requireBinding().avatar.setImageDrawable(book.cover)
        }

        // Only local books from the OCR or IMPORT_LOCAL source show a source icon; other books and
        // catalogue items hide it but keep its space.
        if (book.book != null) {
            when (book.book!!.bookSource) {
                BookType.OCR -> {
                    requireBinding().icon.setImageDrawable(
                        ResourcesCompat.getDrawable(ctx.resources, 2131230998, null)
                    )
                    requireBinding().icon.visibility = View.VISIBLE
                }

                BookType.IMPORT_LOCAL -> {
                    requireBinding().icon.setImageDrawable(
                        ResourcesCompat.getDrawable(ctx.resources, 2131231073, null)
                    )
                    requireBinding().icon.visibility = View.VISIBLE
                }

                else -> {
                    requireBinding().icon.visibility = View.INVISIBLE
                }
            }
        } else {
            requireBinding().icon.visibility = View.INVISIBLE
        }

        // The cover callback may later replace the placeholder set above.
        loadCover(view)
        // The title goes into the timestamp view, with tags and newlines stripped, and the author
        // goes into the title view.
        requireBinding().timestamp.text = UiUtils.stripHtmlTags(book.title)
            .replace("\n", "")
        requireBinding().title.text = book.author
        // The sample text is rendered as compact HTML on one line, because newlines are turned
        // into spaces.
        requireBinding().subtitle.text = Html.fromHtml(
            sampleText.replace("\n", " "),
            Html.FROM_HTML_MODE_COMPACT,
            null,
            null
        )
        requireBinding().value.text = book.wordCount.toString()

        val allowPurchase = RemoteConfigService.isSingleBookPurchaseAllowed()
        // Same condition as the purchase branch of handleBookAction, minus the rank check; it
        // overwrites the sample text in the subtitle, and the button text and subtitle depend on
        // whether single-book purchase is allowed.
        if (book.book == null && !PurchaseStatus.instance.isReadingBlocked && !book.pinned) {
            if (allowPurchase) {
                requireBinding().actionButton.setText(2131886123)
                requireBinding().subtitle.setText(2131886498)
            } else {
                requireBinding().actionButton.setText(2131886122)
                requireBinding().subtitle.setText(2131886497)
            }

            val green = ResourcesCompat.getColor(ctx.resources, 2131100189, null)
            val black = ResourcesCompat.getColor(ctx.resources, 2131100118, null)
            requireBinding().actionButton.backgroundTintList = ColorStateList.valueOf(green)
            requireBinding().actionButton.setTextColor(black)
        }

        // Levels 1 to 998 show a prefix string followed by the number, so level 3 gives the
        // prefix, a space and 3; 0, negative values and 999 or more hide the label.
        if (book.priority in 1..998) {
            requireBinding().label.text = "${ctx.resources.getString(2131886549)} ${book.priority}"
        } else {
            requireBinding().label.visibility = View.GONE
        }

        // Listeners are attached only after every view is filled, and never when bindViews
        // returned early.
        requireBinding().container.setOnClickListener(::onOpenClicked)
        requireBinding().actionButton.setOnClickListener(::onActionClicked)
    }

    /**
     * Reads back every key that newInstance writes. With no arguments it dismisses and still
     * returns an empty BOOK item, so bookCard is non-null.
     */
    private fun readArguments(): BookListItem {
        val args = arguments ?: run {
            Log.d("mydebug", "Invalid arguments passed to the fragment. Dismissing...")
            dismiss()
            return BookListItem(BookListItem.ItemKind.BOOK)
        }

        sampleText = args.getString("argSampleTextString") ?: ""
        documentId = args.getString("documentId") ?: ""

        val item = BookListItem(BookListItem.ItemKind.BOOK)
        item.title = args.getString("argTitleString")
        item.author = args.getString("argAuthorString")
        item.wordCount = args.getInt("argWordCount")
        item.rank = args.getInt("argBookNID")
        // Holds the attached local book's subtitle, or an empty string for catalogue items.
        item.footer = args.getString("argLocalBookDocID")
        item.language = args.getString("argLangTag")
        item.priority = args.getInt("argBookLevel")
        item.locked = args.getBoolean("argIsSuggested")
        item.pinned = args.getBoolean("isFree")
        item.colorIndex = args.getInt("colorIndex")
        item.caption = args.getString("publisher")
        item.badge = args.getString("publishYear")
        item.hint = args.getString("credits")
        item.label = args.getString("license")
        item.subtitle = args.getString("coverSmall")
        item.thumbnailUrl = args.getString("coverLarge")

        // The lookup runs only for a non-empty id; item.book stays null when licenseUser or its
        // selected user is null.
        val docId = item.footer ?: ""
        if (docId.isNotEmpty()) {
            val user = SessionState.instance.licenseUser?.selectedUser
            item.book = user?.findBookById(docId)
        }

        item.items = ArrayList<Any>()
        // Codes are mapped back through Category.fromCode in their stored order; an absent list
        // leaves items empty.
        val categoryCodes = args.getIntegerArrayList("argCategories")
        if (categoryCodes != null) {
            for (code in categoryCodes) {
                item.items.add(OnlineLibrary2.Category.fromCode(code))
            }
        }

        // Decodes the JPEG bytes that newInstance wrote from the passed-in cover.
        val imageBytes = args.getByteArray("argCoverImage")
        if (imageBytes != null) {
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            item.cover = BitmapDrawable(resources, bitmap)
        }

        return item
    }

    private fun loadCover(view: View) {
        if (!isAdded) return

        val entry = bookCard ?: return
        val ctx = view.context
        // A null or empty thumbnailUrl falls back to the rank, so rank 42 loads 42_large.png.
        val coverName = if (entry.thumbnailUrl.isNullOrEmpty()) {
            "${entry.rank}_large.png"
        } else {
            entry.thumbnailUrl!!
        }

        // The callback re-checks isAdded before touching the binding. A null result falls back to
        // the palette drawable for colorIndex, and whichever drawable is shown is stored on the
        // item.
        CoverCache.instance.loadCover(ctx, coverName) { drawable ->
            if (!isAdded) return@loadCover
            if (drawable != null) {
                requireBinding().avatar.setImageDrawable(drawable)
                entry.cover = drawable
            } else {
                val palette = CoverCache.instance.getPaletteDrawable(entry.colorIndex)
                requireBinding().avatar.setImageDrawable(palette)
                entry.cover = palette
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ItemDetailsBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val githubProUser = PurchaseStatus.instance.isReadingBlocked
        // Logs locked_content_click on every dismissal of a catalogue item that is neither pinned
        // nor reading-blocked, including the dismissal before onPurchaseBook.
        if (bookCard != null && !githubProUser && !bookCard!!.pinned && bookCard!!.book == null) {
            AnalyticsTracker.tracker.logIntEvent(
                activity,
                "user_action",
                "locked_content_click",
                0
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when the host activity does not implement BookDetailsListener.
        detailsListener = activity as? BookDetailsListener
        // Must run before bindViews, which reads bookCard and sampleText.
        bookCard = readArguments()
        bindViews(view)
    }

    companion object {
        fun newInstance(bookCard: BookListItem): BookDetailsDialog {
            val args = Bundle()
            val fragment = BookDetailsDialog()

            // For a local book, the title, the author and the book's subtitle (as local id) come
            // from the attached Book; otherwise they come from the item, with an empty local id.
            if (bookCard.book != null) {
                args.putString("argTitleString", bookCard.book!!.title)
                args.putString("argAuthorString", bookCard.book!!.author)
                args.putString("argLocalBookDocID", bookCard.book!!.subtitle)
            } else {
                args.putString("argTitleString", bookCard.title)
                args.putString("argAuthorString", bookCard.author)
                args.putString("argLocalBookDocID", "")
            }

            args.putString("argSampleTextString", bookCard.preview)
            args.putInt("argWordCount", bookCard.wordCount)
            args.putInt("argBookNID", bookCard.rank)
            args.putString("argLangTag", bookCard.language)
            args.putInt("argBookLevel", bookCard.priority)
            args.putBoolean("argIsSuggested", bookCard.locked)
            args.putBoolean("isFree", bookCard.pinned)
            args.putInt("colorIndex", bookCard.colorIndex)
            args.putString("documentId", bookCard.footer)
            args.putString("publisher", bookCard.caption)
            args.putString("publishYear", bookCard.badge)
            args.putString("credits", bookCard.hint)
            args.putString("license", bookCard.label)
            args.putString("coverSmall", bookCard.subtitle)
            args.putString("coverLarge", bookCard.thumbnailUrl)

            val categoryCodes = ArrayList<Int>()
            // Each entry of items is cast to OnlineLibrary2.Category, so any other element type
            // throws here.
            for (category in bookCard.items) {
                categoryCodes.add((category as OnlineLibrary2.Category).code)
            }
            args.putIntegerArrayList("argCategories", categoryCodes)

            val imageDrawable = bookCard.cover
            if (imageDrawable != null) {
                // Only a BitmapDrawable can be encoded. Other drawables, or a failed compression,
                // leave argCoverImage unset, and the dialog then starts with the colour
                // placeholder.
                try {
                    val bitmap = (imageDrawable as BitmapDrawable).bitmap
                    val stream = ByteArrayOutputStream()
                    // JPEG at quality 100 keeps detail but drops any transparency in the bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    args.putByteArray("argCoverImage", stream.toByteArray())
                } catch (e: Exception) {
                    // ignore
                }
            }

            fragment.arguments = args
            fragment.resultKey = "fragment_dialog_book_details"
            return fragment
        }
    }
}

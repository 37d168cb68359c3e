/*
 * Shows one book's details and lets the user edit, delete, export or share it. onCreate picks one
 * of two paths from the intent: with a local_book_doc_id it looks the book up on the session's
 * selected user, binds editable fields, fills the language spinner and registers the export
 * launcher; without one it copies a library book's fields from intent extras into string fields
 * and binds a read-only view. Saving, deleting and sharing read the license user and selected user
 * from SessionState and report results through TopToast banners. The spinner writes locale and
 * saveBook reads it, while export runs from onExportClick through an optional permission request
 * to startExport and then the launcher's callback.
 */
package si.alvovel.kobi.kobi.activities

import adapters.LanguageSpinnerAdapter
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import app.ui.binding.SpinnerFormBinding
import dialogs.BookDetailFragment
import app.dialog.ConfirmCancelFragment
import types.BookType
import app.firestore.EpubConverter
import app.firestore.FirestoreRepository
import app.firestore.OnlineLibrary
import app.firestore.OnlineLibrary2
import app.firestore.PurchaseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.Book
import app.model.BookListItem
import app.model.SessionState
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase
import app.books.TopToast
import app.ui.TransitionUtils
import app.ui.UiUtils
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as delegate for the delete confirmation dialog through onConfirmed and onCancelled, and for
 * the share dialog through onBookShared.
 */
class BookDetailsActivity : MyActivityWrapper(), ConfirmCancelFragment.ConfirmCancelDelegate,
    BookDetailFragment.ShareDelegate {

    private lateinit var binding: SpinnerFormBinding

    /**
     * Null on the remote path, and also null when the selected user has no book with
     * localBookDocId; most later uses go through safe calls, so they then do nothing.
     */
    private var book: Book? = null
    /**
     * Set to -1 when the intent has no intentBookIndex extra; it is only forwarded to
     * OCRPreviewActivity.
     */
    private var bookIndex: Int = 0

    /**
     * Entry i of this list is item i of the spinner adapter built in setupLanguageSpinner, which
     * is how the selection listener maps a position back to a Locale.
     */
    @Suppress("UNCHECKED_CAST")
    private val locales: ArrayList<Locale> = UiUtils.getSupportedLocales() as ArrayList<Locale>
    /**
     * Null until the spinner reports a selection or the book's language equals an entry of
     * locales; saveBook refuses to save while it is null.
     */
    private var locale: Locale? = null

    /**
     * An empty value means the activity was opened for a library book rather than a stored one,
     * and onCreate branches on exactly that.
     */
    private var localBookDocId: String = ""

    /**
     * Set only on the local path in onCreate; on the remote path it stays null, so the safe launch
     * call in startExport does nothing.
     */
    private var exportLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * These fields are filled from intent extras only on the remote path, and feed bindRemoteBook
     * and the list item rebuilt in shareBook.
     */
    private var title: String = ""
    private var author: String = ""
    private var credits: String = ""
    private var language: String = ""
    private var license: String = ""
    private var publisher: String = ""
    private var nid: Int = 0
    private var coverSmall: String = ""
    private var coverLarge: String = ""
    private var bookDocId: String = ""

    /**
     * The transition override is called right after finish so the cross-fade applies to this
     * closing screen.
     */
    private fun finishWithTransition() {
        finish()
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
    }

    private fun openBilling() {
        val intent = Intent(applicationContext, si.alvovel.kobi.kobi.activities.BillingActivityNew::class.java)
        startActivity(intent)
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE)
    }

    /**
     * The event id 1 passed here is the value onConfirmed checks before it deletes the book.
     */
    private fun showConfirmCancelDialog() {
        val cancelFragment = ConfirmCancelFragment.newInstance(
            resources.getString(R.string.here_bin_and_confirm_cancel), 1
        )
        // show is called with the fragment manager and a tag, the same way the share dialogs are
        // shown.
        cancelFragment.show(supportFragmentManager, "NOTIFICATION_CONFIRM_CANCEL_TAG")
    }

    /**
     * Imported books never open the OCR preview; the preview receives the same doc id and index
     * this activity was started with.
     */
    private fun openOcrPreview() {
        if (book?.bookSource != BookType.IMPORT) {
            val intent = Intent(this, OCRPreviewActivity::class.java)
            intent.putExtra("local_book_doc_id", localBookDocId)
            intent.putExtra("intentBookIndex", bookIndex)
            startActivity(intent)
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT)
        }
    }

    /**
     * Shared error banner for failed saves, deletes and shares, placed inside the panel layout
     * below bottomTitleSpacing.
     */
    private fun showNetworkError() {
        TopToast(
            activity = this,
            listener = null,
            layout = binding.panel,
            message = getString(R.string.txtNetworkError),
            constraintToBottomOf = binding.bottomTitleSpacing,
            tag = "BOOK_SHARE_ERROR"
        ).apply {
            setType(TopToast.Type2.ERROR)
            show()
        }
    }

    /**
     * Must run during onCreate, since registerForActivityResult has to be called before the
     * activity is started; the callback receives the document URI chosen in the screen opened by
     * startExport.
     */
    private fun registerExportLauncher() {
        exportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data: Intent? = result.data
                if (data != null && data.data != null) {
                    val uri = data.data
                    // The result is only logged, so a failed export is not shown to the user. Only
                    // a missing result URI shows a toast.
                    // Typed, so that Companion names the converter's static instance, not its class.
                    val converter: EpubConverter.Companion = EpubConverter.Companion
                    val wasItSuccessful = converter.exportToUri(book, uri, contentResolver)
                    Log.d("mydebug", "Was export successful: $wasItSuccessful")
                } else {
                    Toast.makeText(this, "Something went wrong :(", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Fields stay editable unless the book is an import; then they are disabled, save is hidden
     * and the OCR and export icons are dimmed, matching the early returns in openOcrPreview and
     * onExportClick.
     */
    private fun bindBookDetails() {
        binding.hint.setText(book?.license)
        binding.title.setText(book?.credits)
        binding.field3.setText(UiUtils.stripHtmlTags(book?.title))
        binding.field.setText(book?.author)
        binding.field2.setText(book?.publisher)

        if (book?.bookSource == BookType.IMPORT) {
            binding.field3.isEnabled = false
            binding.field.isEnabled = false
            binding.field2.isEnabled = false
            binding.spinner.isEnabled = false
            binding.spinner.isClickable = false
            binding.spinner.background = null
            binding.image3.visibility = View.INVISIBLE
            ImageViewCompat.setImageTintList(
                binding.actionIcon,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this, R.color.desat_blue_no_opacity
                    )
                )
            )
            binding.actionIcon.alpha = 0.5f
            ImageViewCompat.setImageTintList(
                binding.image2,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this, R.color.desat_blue_no_opacity
                    )
                )
            )
            binding.image2.alpha = 0.5f
        }

        // Sharing needs at least two local users on the license, so with zero or one the share
        // icon is dimmed; for a local book shareBook also refuses in that case.
        if ((SessionState.instance.licenseUser?.localUsers?.size ?: 0) < 2) {
            ImageViewCompat.setImageTintList(
                binding.image4,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this, R.color.desat_blue_no_opacity
                    )
                )
            )
            binding.image4.alpha = 0.5f
        }

        // Listeners are set even on dimmed icons, because for imported books the called methods
        // return early themselves.
        binding.image.setOnClickListener {
            showConfirmCancelDialog()
        }

        binding.image3.setOnClickListener {
            saveBook()
        }

        binding.actionIcon.setOnClickListener {
            openOcrPreview()
        }

        binding.image2.setOnClickListener {
            onExportClick()
        }

        binding.image4.setOnClickListener {
            shareBook()
        }

        binding.button.setOnClickListener {
            openBilling()
        }

        binding.icon.setOnClickListener {
            finishWithTransition()
        }
    }

    // Read-only view of a library book that is not yet stored locally.
    private fun bindRemoteBook() {
        // License and credits are shown here with HTML tags stripped, while the local path shows
        // book.license and book.credits as stored.
        binding.hint.text = UiUtils.stripHtmlTags(license)
        binding.title.text = UiUtils.stripHtmlTags(credits)
        binding.field3.setText(UiUtils.stripHtmlTags(title))
        binding.field.setText(author)
        binding.field2.setText(publisher)

        // The spinner holds a single entry, the book's language named in the device's default
        // locale, so selection 0 is always that language.
        val languages: ArrayList<String> = ArrayList()
        languages.add(Locale.forLanguageTag(language).displayLanguage)
        val spinnerAdapter = LanguageSpinnerAdapter(
            this@BookDetailsActivity,
            R.layout.book_details_spinner_disabled,
            R.id.book_details_spinner_text,
            languages,
            Locale.forLanguageTag(language)
        )
        binding.spinner.adapter = spinnerAdapter
        binding.spinner.setSelection(0)

        binding.field3.isEnabled = false
        binding.field.isEnabled = false
        binding.field2.isEnabled = false
        binding.spinner.isEnabled = false
        binding.spinner.isClickable = false
        binding.spinner.background = null
        binding.image3.visibility = View.INVISIBLE
        ImageViewCompat.setImageTintList(
            binding.actionIcon,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this, R.color.desat_blue_no_opacity
                )
            )
        )
        binding.actionIcon.alpha = 0.5f
        ImageViewCompat.setImageTintList(
            binding.image2,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this, R.color.desat_blue_no_opacity
                )
            )
        )
        binding.image2.alpha = 0.5f

        // Same two-user rule as the local path, with the count falling back to 0 when no license
        // user is set.
        val localUserCount = SessionState.instance.licenseUser?.let { licenseUser ->
            licenseUser.localUsers.size
        } ?: 0
        if (localUserCount < 2) {
            ImageViewCompat.setImageTintList(
                binding.image4,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this, R.color.desat_blue_no_opacity
                    )
                )
            )
            binding.image4.alpha = 0.5f
        }

        // Deletion is hidden and disabled because this book is not in the user's list; save, OCR
        // and export never get listeners on this path.
        binding.image.visibility = View.INVISIBLE
        binding.image.isClickable = false
        binding.image.isFocusable = false

        binding.image4.setOnClickListener {
            shareBook()
        }

        binding.button.setOnClickListener {
            openBilling()
        }

        binding.icon.setOnClickListener {
            finishWithTransition()
        }
    }

    /**
     * Names every supported locale in the license user's app language, falling back to English
     * when none is set, so the list follows the app setting rather than the device.
     */
    private fun setupLanguageSpinner() {
        val languages: ArrayList<String> = ArrayList()

        val appLangCode = SessionState.instance.licenseUser?.language ?: "en"
        val appLocale = Locale(appLangCode)

        for (loc in locales) {
            languages.add(loc.getDisplayLanguage(appLocale))
        }

        // Imported books get the disabled item layout, matching the disabled spinner set in
        // bindBookDetails.
        val spinnerLayout = if (book?.bookSource == BookType.IMPORT) {
            R.layout.book_details_spinner_disabled
        } else {
            R.layout.book_details_spinner
        }

        val spinnerAdapter = LanguageSpinnerAdapter(
            this@BookDetailsActivity,
            spinnerLayout,
            R.id.book_details_spinner_text,
            languages,
            appLocale
        )

        val bookLocale = book?.language
        binding.spinner.adapter = spinnerAdapter

        // Preselects the entry equal to the book's language; for example with locales [en, sl, de]
        // and a book in de, itemIndex counts up to 2 and selection 2 is set. If nothing matches,
        // locale is not set here.
        var itemIndex = 0
        for (loc in locales) {
            if (loc == bookLocale) {
                binding.spinner.setSelection(itemIndex)
                locale = loc
                break
            } else {
                itemIndex++
            }
        }

        // pos indexes locales directly because the adapter's name list was built from locales in
        // the same order.
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, pos: Int, l: Long) {
                locale = locales[pos]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * Opens the system create-document screen with the book title plus .kobi as the suggested
     * name; the chosen URI arrives in the launcher's callback.
     */
    private fun startExport() {
        val currentBook = book
        if (currentBook == null) return
        if (currentBook.bookSource == BookType.IMPORT) return

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_TITLE, "${currentBook.title}.kobi")
        exportLauncher?.launch(intent)
    }

    /**
     * Validates the form, copies it onto the in-memory book, then writes it through
     * FirestoreRepository on an IO coroutine. Only the title is required; author and publisher may
     * be empty.
     */
    private fun saveBook() {
        UiUtils.hideKeyboard(this)
        // The trim predicate removes every character with a code up to the space from both ends,
        // control characters included.
        val newTitle: String = binding.field3.text.toString().trim { it <= ' ' }
        val newAuthor = binding.field.text.toString().trim { it <= ' ' }
        val newPublisher = binding.field2.text.toString().trim { it <= ' ' }

        if (newTitle.isEmpty()) {
            binding.field3.setHasError(true)
            TopToast(
                activity = this@BookDetailsActivity,
                listener = null,
                layout = binding.panel,
                message = getString(R.string.tfeFieldRequired),
                constraintToBottomOf = findViewById(R.id.bottom_title_spacing),
                tag = "SAVE_ERROR"
            ).show()
            return
        }

        if (locale == null) {
            TopToast(
                activity = this@BookDetailsActivity,
                listener = null,
                layout = binding.panel,
                message = getString(R.string.tfeFieldRequired),
                constraintToBottomOf = binding.bottomTitleSpacing,
                tag = "SAVE_ERROR"
            ).show()
            return
        }

        // The book is changed before the write starts, so a failed save still leaves the edited
        // values on this book object.
        book?.title = newTitle
        book?.author = newAuthor
        book?.publisher = newPublisher
        book?.language = locale!!

        MainScope().launch(Dispatchers.IO) {
            // Empty ids are passed on when no license user or selected user is set.
            val currentLicenseId = SessionState.instance.licenseUser?.documentId ?: ""
            val currentLocalUserId = SessionState.instance.selectedUser?.documentId ?: ""
            val currentBook = book ?: return@launch

            // Block repeated saves until the current one finishes.
            withContext(Dispatchers.Main) {
                binding.image3.isClickable = false
                binding.image3.isFocusable = false
            }
            FirestoreRepository.saveBook(
                book = currentBook,
                userId = currentLicenseId,
                docId = currentLocalUserId,
                onSuccess = {
                    binding.image3.isClickable = true
                    binding.image3.isFocusable = true
                    TopToast(
                        activity = this@BookDetailsActivity,
                        listener = null,
                        layout = binding.panel,
                        message = getString(R.string.txtNotificationBookUpdated),
                        constraintToBottomOf = binding.bottomTitleSpacing,
                        tag = "SAVE_SUCCESS"
                    ).apply {
                        setType(TopToast.Type2.SUCCESS)
                        show()
                    }
                },
                onError = {
                    binding.image3.isClickable = true
                    binding.image3.isFocusable = true
                    showNetworkError()
                }
            )
        }
    }

    /**
     * With a local book, the share dialog opens only when a license user exists with more than one
     * local user; otherwise the tap does nothing.
     */
    private fun shareBook() {
        if (book != null) {
            val licenseUser = SessionState.instance.licenseUser
            val userCount = licenseUser?.localUsers?.size ?: 0
            if (licenseUser != null && userCount > 1) {
                val fragment: NotificationDialogBase = BookDetailFragment.newInstance(book!!)
                fragment.show(supportFragmentManager, "notification_share")
            }
        } else {
            // With no local book, a library BookListItem is rebuilt from the intent extras so the
            // full book can be fetched before sharing.
            val libraryItem = BookListItem(
                null,
                BookListItem.ItemKind.LIBRARY,
                title,
                author,
                0,
                nid,
                language,
                listOf(OnlineLibrary2.Category.ALL),
                "",
                0,
                false,
                coverSmall,
                coverLarge
            )
            // footer carries the library doc id from the intent into the download call.
            libraryItem.footer = bookDocId
            // A null book and the failure callback both end in the network error banner; on
            // success the fetched book is stored as SessionState's pendingBook before the dialog
            // opens.
            OnlineLibrary.downloadBookText(
                this,
                libraryItem,
                { book ->
                    if (book != null) {
                        SessionState.instance.pendingBook = book
                        val fragment = BookDetailFragment.newInstance(book)
                        fragment.show(supportFragmentManager, "notification_share")
                    } else {
                        showNetworkError()
                    }
                },
                {
                    showNetworkError()
                }
            )
        }
    }

    /**
     * Imported books never export. On older versions the storage permission is requested with code
     * 1, and startExport then runs from onRequestPermissionsResult once it is granted.
     */
    fun onExportClick() {
        val currentBook = book
        if (currentBook?.bookSource == BookType.IMPORT) return
        // The picker needs no storage permission, which the manifest requests only up to Android 9.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) return startExport()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            startExport()
        }
    }

    /**
     * Only event id 1, the deletion confirmation from showConfirmCancelDialog, triggers anything.
     */
    override fun onConfirmed(eventId: Int) {
        if (eventId == 1) {
            MainScope().launch(Dispatchers.IO) {
                val currentLicenseId = SessionState.instance.licenseUser?.documentId ?: ""
                val currentLocalUserId = SessionState.instance.selectedUser?.documentId ?: ""
                val currentBook = book

                // On success the book is removed from the selected user's list, the book lists are
                // refreshed through whichever library remote config selects, and the caller gets
                // RESULT_OK with bookDeleted set to true.
                FirestoreRepository.deleteBook(
                    book = currentBook,
                    licenseUserId = currentLicenseId,
                    localUserId = currentLocalUserId,
                    onSuccess = {
                        SessionState.instance.selectedUser?.books?.remove(book)
                        if (RemoteConfigService.shouldUseLegacyBookDb()) {
                            OnlineLibrary2.refreshUserBooks()
                        } else {
                            OnlineLibrary.updateBookCategories()
                        }
                        val intent = Intent().apply {
                            putExtra("bookDeleted", true)
                        }
                        setResult(RESULT_OK, intent)
                        finish()
                        TransitionUtils.overrideTransition(
                            this@BookDetailsActivity,
                            TransitionUtils.Transition.CROSS_FADE
                        )
                    },
                    onError = {
                        showNetworkError()
                    }
                )
            }
        }
    }

    /**
     * Cancelling the deletion needs no action.
     */
    override fun onCancelled(eventId: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SpinnerFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the keyboard hidden on entry even though the form has editable fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        if (PurchaseStatus.instance.isReadingBlocked()) {
            binding.button.visibility = View.GONE
        }

        val intent = intent
        bookIndex = intent.getIntExtra("intentBookIndex", -1)
        localBookDocId = intent.getStringExtra("local_book_doc_id") ?: ""

        if (localBookDocId == "") {
            title = intent.getStringExtra("title") ?: ""
            author = intent.getStringExtra("author") ?: ""
            credits = intent.getStringExtra("credits") ?: ""
            language = intent.getStringExtra("language") ?: ""
            license = intent.getStringExtra("license") ?: ""
            publisher = intent.getStringExtra("publisher") ?: ""
            nid = intent.getIntExtra("nid", 0)
            coverSmall = intent.getStringExtra("cover_small") ?: ""
            coverLarge = intent.getStringExtra("cover_large") ?: ""
            bookDocId = intent.getStringExtra("book_doc_id") ?: ""
            bindRemoteBook()
        } else {
            val selectedUser = SessionState.instance.selectedUser
            // findBookById can give null when the id is not among the selected user's books, and
            // the bind steps then work with null values.
            book = selectedUser?.findBookById(localBookDocId)
            bindBookDetails()
            // The spinner setup reads the same book bound just before, and the export launcher is
            // registered only on this path.
            setupLanguageSpinner()
            registerExportLauncher()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Matches the request code used in onExportClick; a denial or an empty result leaves
        // export not started.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExport()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus moves to the panel so that no edit field holds focus when the screen resumes.
        binding.panel.requestFocus()
    }

    /**
     * Called by the share dialog after sharing; count is only logged, and the same success banner
     * appears for any count.
     */
    override fun onBookShared(count: Int) {
        Log.d("mydebug", "Book shared count: $count")
        TopToast(
            activity = this@BookDetailsActivity,
            listener = null,
            layout = binding.panel,
            message = getString(R.string.txtBookEditBookShared),
            constraintToBottomOf = binding.bottomTitleSpacing,
            tag = "BOOK_SHARED"
        ).apply {
            setType(TopToast.Type2.SUCCESS)
            show()
        }
    }

    companion object
}

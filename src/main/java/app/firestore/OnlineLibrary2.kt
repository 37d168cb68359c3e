/*
 * Keeps in-memory catalogues of books, bundles and initial books for four languages (en, sl, es,
 * nl). They are filled either by downloading twelve JSON lists from baseUrl or, when offline, by
 * reading the JSON cache files an earlier download wrote to app storage. init picks one of those
 * two paths and calls its callback once the lists are assigned. The lookup, linking and suggestion
 * methods then read the shared lists, and several of them change those lists in place by sorting,
 * shuffling or setting the expanded and book fields. Single books and single collections are
 * fetched on demand through downloadBook and downloadCollection, which parse on the IO dispatcher
 * and hand the result back on the main thread.
 */
package app.firestore

import android.content.Context
import android.util.Log
import app.model.Book
import app.model.BookCollection
import app.model.BookListItem
import app.model.BorderColors
import app.model.SessionState
import http.await
import types.BookType
import app.ui.AppUtils
import app.ui.UiUtils
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService

/**
 * Scope is MainScope. The network jobs run on Dispatchers.IO; the download callbacks are posted
 * back to the main thread, the init callback is not.
 */
object OnlineLibrary2 : CoroutineScope by MainScope() {

    // Base address of the web JSON API; a run or a test may point it at another server.
    var baseUrl = "https://content.library.example/"

    /**
     * Category codes come from the comma-separated field_classification values; declaration order
     * is not code order, so code 1 is POEMS and 2 is STORIES.
     */
    enum class Category(val code: Int) {
        ALL(0),
        STORIES(2),
        POEMS(1),
        EXERCISES(3),
        NONFICTION(14);

        companion object {
            /**
             * Any code without a matching constant maps to ALL, e.g. 7 gives ALL, so an unknown
             * number never fails parsing; only non-numeric text is dropped, by the callers.
             */
            fun fromCode(code: Int): Category =
                values().firstOrNull { it.code == code } ?: ALL
        }
    }

    /**
     * Returns the stored list itself, not a copy, so callers that sort or shuffle the result
     * reorder the shared catalogue; null or any tag other than the four known ones yields the
     * English list, e.g. "de" gives enBooks.
     */
    fun getBooks(language: String?): ArrayList<BookListItem> {
        return when (language) {
            "en" -> enBooks
            "sl" -> slBooks
            "es" -> esBooks
            "nl" -> nlBooks
            else -> enBooks
        }
    }

    /**
     * Searches the catalogues in the fixed order en, sl, nl, es and returns the first exact,
     * case-sensitive title match, so a title present in several languages resolves to the English
     * item; null when no list has it.
     */
    fun findBookByTitle(bookTitle: String): BookListItem? {
        return enBooks.find { it.title == bookTitle } ?:
        slBooks.find { it.title == bookTitle } ?:
        nlBooks.find { it.title == bookTitle } ?:
        esBooks.find { it.title == bookTitle }
    }

    /**
     * Same fallback as getBooks: null or unknown tags give enCollections, and the live list is
     * returned.
     */
    fun getCollections(language: String?): ArrayList<BookCollection> {
        return when (language) {
            "en" -> enCollections
            "sl" -> slCollections
            "es" -> esCollections
            "nl" -> nlCollections
            else -> enCollections
        }
    }

    /**
     * Full book catalogues per language, replaced wholesale by refreshAllBooks on IO threads or by
     * loadFromCache on init's calling thread; they start empty, so lookups made before init's
     * callback find nothing.
     */
    var enBooks = ArrayList<BookListItem>()
    var slBooks = ArrayList<BookListItem>()
    var esBooks = ArrayList<BookListItem>()
    var nlBooks = ArrayList<BookListItem>()

    /**
     * Bundle lists per language, filled from the bundles/all endpoint or its cache file by the
     * same two paths.
     */
    var enCollections = ArrayList<BookCollection>()
    var slCollections = ArrayList<BookCollection>()
    var esCollections = ArrayList<BookCollection>()
    var nlCollections = ArrayList<BookCollection>()

    /**
     * Lists from the books/initial endpoint, read only by getTopBooksByLevel, which sorts them in
     * place.
     */
    var enInitialBooks = ArrayList<BookListItem>()
    var slInitialBooks = ArrayList<BookListItem>()
    var esInitialBooks = ArrayList<BookListItem>()
    var nlInitialBooks = ArrayList<BookListItem>()

    // Whether the catalogue for the language contains a book with this title.
    fun containsBook(bookTitle: String?, language: String?): Boolean {
        // Null title or language returns false before getBooks is reached, so here a null language
        // does not fall back to the English catalogue.
        if (bookTitle == null || language == null) {
            return false
        }
        for (b in getBooks(language)) {
            if (b.title == bookTitle) {
                return true
            }
        }
        return false
    }

    /**
     * Marks only the first catalogue item whose title equals the user's book and attaches that
     * book; later items with the same title are left alone, and nothing happens when no title
     * matches.
     */
    fun linkUserBook(userBook: Book, langTag: String) {
        for (b1 in getBooks(langTag)) {
            if (b1.title == userBook.title) {
                b1.expanded = true
                b1.book = userBook
                break
            }
        }
    }

    // Link user's books with the given catalogue books by collection number
    fun linkUserBooks(list: ArrayList<BookListItem>) {
        val appState = SessionState.instance
        val licenseUser = appState.licenseUser
        // Nothing is linked without a license user; a missing selected user gives an empty book
        // list, so the loop below links nothing.
        if (licenseUser == null) {
            return
        }
        val selectedUser = appState.selectedUser
        val userBooks = selectedUser?.books ?: ArrayList()

        //Build list of all downloaded user book's ranks (=collection number)
        val collIds = ArrayList<Int>()

        // A user book's pageCount holds the collection number that parseBook copied from the
        // catalogue item's rank, which is what makes the two comparable.
        for (b in userBooks) {
            collIds.add(b.pageCount)
        }
        // Items whose rank is not owned keep their current expanded flag and book, because this
        // pass only sets and never clears; contains is a linear scan, so the cost grows with
        // catalogue size times user book count.
        for (b in list) {
            if (collIds.contains(b.rank)) {
                b.expanded = true
                // findCollectionById returns the first user book with that pageCount, so with
                // duplicate numbers the earliest one in the user's list wins.
                b.book = findCollectionById(userBooks, b.rank)
            }
        }
    }

    // Mark catalogue books the selected user owns and link them to the user's copies
    fun refreshUserBooks() {
        val appState = SessionState.instance
        val licenseUser = appState.licenseUser
        if (licenseUser == null) {
            return
        }
        // Unlike linkUserBooks, a missing selected user ends the refresh here instead of running
        // against an empty list.
        val selectedUser = appState.selectedUser ?: return
        val userBooks = selectedUser.books
        for (collection in listOf(enBooks, esBooks, slBooks, nlBooks)) {
            for (book in collection) {
                // Ownership is decided by title but the linked Book is found by rank, so a title
                // match with no user book of that pageCount sets expanded to true with book set to
                // null.
                if (selectedUser.hasBookTitled(book.title)) {
                    book.expanded = true
                    book.book = findCollectionById(userBooks, book.rank)
                } else {
                    // Only the flag is cleared; a Book linked by an earlier call stays in the book
                    // field.
                    book.expanded = false
                }
            }
        }
    }

    private fun fileExists(context: Context, filename: String): Boolean {
        // openFileOutput and openFileInput use this same filesDir directory, so this checks
        // exactly the files writeFile creates.
        val path = context.filesDir.absolutePath + "/" + filename
        val file = File(path)
        return file.exists()
    }

    //////////////////////////////////////
    // Downloading new content functions
    //////////////////////////////////////

    // Fetch a single collection's books.
    fun downloadCollection(
        applicationContext: Context,
        langTag: String,
        nid: String,
        collectionDownloaded: (ArrayList<BookListItem>?) -> Unit,
        downloadFailed: () -> Unit,
    ) {
        // Without network, downloadFailed is called at once on the caller's thread and no
        // coroutine is started.
        if (AppUtils.isNetworkAvailable(applicationContext)) {
            // The list is fetched on the IO dispatcher; the callback runs on the main thread and
            // receives null when the request or parsing threw.
            launch(Dispatchers.IO) {
                // A failed HTTP status gives a null body, which parses to an empty list rather
                // than null, so the callback gets null only when building the URL, the call itself
                // or parsing threw.
                val list = fetchCollectionJson(langTag, nid)
                launch(Dispatchers.Main) {
                    collectionDownloaded(list)
                }
            }
        } else {
            downloadFailed()
        }
    }

    // Downloads all book, bundle and initial book lists, stores them as caches and calls onDone.
    private suspend fun refreshAllBooks(context: Context, onDone: () -> Unit) {
        // Any throwable, including cancellation, is swallowed here, and onDone is still
        // called.
        try {
            /////////////////
            // All books
            ////////////////

            val urlEnAllBooks = URL(baseUrl + "en/books/all")
            // Each URL is baseUrl plus "<lang>/<books or bundles>/<all or initial>", e.g.
            // "en/books/all"; a malformed baseUrl throws here and, through the catch below, skips
            // every download but still reaches onDone.
            val urlSlAllBooks = URL(baseUrl + "sl/books/all")
            val urlEsAllBooks = URL(baseUrl + "es/books/all")
            val urlNlAllBooks = URL(baseUrl + "nl/books/all")

            /////////////////
            // Bundles
            ////////////////

            val urlEnAllCollections = URL(baseUrl + "en/bundles/all")
            val urlSlAllCollections = URL(baseUrl + "sl/bundles/all")
            val urlEsAllCollections = URL(baseUrl + "es/bundles/all")
            val urlNlAllCollections = URL(baseUrl + "nl/bundles/all")

            /////////////////
            // Initial books
            /////////////////

            val urlEnInitialBooks = URL(baseUrl + "en/books/initial")
            val urlSlInitialBooks = URL(baseUrl + "sl/books/initial")
            val urlEsInitialBooks = URL(baseUrl + "es/books/initial")
            val urlNlInitialBooks = URL(baseUrl + "nl/books/initial")

            // coroutineScope waits until all twelve child downloads finish; they run concurrently
            // on the dispatcher inherited from init's launch. If one child throws, the others are
            // cancelled and the exception reaches the catch, while lists already assigned by
            // finished children keep their new values.
            coroutineScope {
                launch {
                    val response = fetchUrlBody(urlEnAllBooks)
                    // A null body leaves the existing cache file untouched.
                    writeFile(context, response, "all_books_en_cache.json")
                    // The in-memory list is still replaced here: a null body becomes "" and parses
                    // to an empty list, so after a failed request this language has no books until
                    // the next init, even though the cache file still holds the previous data.
                    enBooks = parseBookList(response ?: "", "en")
                }
                launch {
                    val response = fetchUrlBody(urlSlAllBooks)
                    writeFile(context, response, "all_books_sl_cache.json")
                    slBooks = parseBookList(response ?: "", "sl")
                }
                launch {
                    val response = fetchUrlBody(urlEsAllBooks)
                    writeFile(context, response, "all_books_es_cache.json")
                    esBooks = parseBookList(response ?: "", "es")
                }
                launch {
                    val response = fetchUrlBody(urlNlAllBooks)
                    writeFile(context, response, "all_books_nl_cache.json")
                    nlBooks = parseBookList(response ?: "", "nl")
                }
                launch {
                    val response = fetchUrlBody(urlEnAllCollections)
                    writeFile(context, response, "all_collections_en_cache.json")
                    enCollections = parseCollectionList(response ?: "", "en")
                }
                launch {
                    val response = fetchUrlBody(urlSlAllCollections)
                    writeFile(context, response, "all_collections_sl_cache.json")
                    slCollections = parseCollectionList(response ?: "", "sl")
                }
                launch {
                    val response = fetchUrlBody(urlEsAllCollections)
                    writeFile(context, response, "all_collections_es_cache.json")
                    esCollections = parseCollectionList(response ?: "", "es")
                }
                launch {
                    val response = fetchUrlBody(urlNlAllCollections)
                    writeFile(context, response, "all_collections_nl_cache.json")
                    nlCollections = parseCollectionList(response ?: "", "nl")
                }
                launch {
                    val response = fetchUrlBody(urlEnInitialBooks)
                    writeFile(context, response, "initial_books_en_cache.json")
                    enInitialBooks = parseBookList(response ?: "", "en")
                }
                launch {
                    val response = fetchUrlBody(urlSlInitialBooks)
                    writeFile(context, response, "initial_books_sl_cache.json")
                    slInitialBooks = parseBookList(response ?: "", "sl")
                }
                launch {
                    val response = fetchUrlBody(urlEsInitialBooks)
                    writeFile(context, response, "initial_books_es_cache.json")
                    esInitialBooks = parseBookList(response ?: "", "es")
                }
                launch {
                    val response = fetchUrlBody(urlNlInitialBooks)
                    writeFile(context, response, "initial_books_nl_cache.json")
                    nlInitialBooks = parseBookList(response ?: "", "nl")
                }
            }
            Log.d("onlinelib2", "Refresh all books FINISHED.")
        } catch (ignored: Throwable) {
        }
        // onDone runs on the IO thread that executed the refresh, after the list assignments
        // above, whether the refresh succeeded, partly failed or was cancelled.
        onDone()
    }

    //////////////////////////////////////
    // Downloading cache from backend
    //////////////////////////////////////

    private suspend fun fetchUrlBody(url: URL): String? {
        // A new OkHttpClient is built per request, so each of the twelve parallel refresh calls
        // uses its own client.
        val client = OkHttpClient()
        val request =
            Request.Builder()
                .url(url).build()
        val call = client.newCall(request)
        val response = call.await()
        // Non-2xx responses are closed and reported as null, which every caller turns into an
        // empty string before parsing.
        if (!response.isSuccessful) {
            response.close()
            return null
        }
        var body: String? = null
        // runCatching turns a failure while reading the body into a null result instead of an
        // exception; string() reads the whole body and closes it, and the full text is then logged
        // at debug level.
        runCatching {
            body = response.body?.string()
            Log.d("mydebug", body ?: "")
        }
        return body
    }

    private suspend fun fetchBookJson(
        item: BookListItem
    ): Book? {
        var result: Book? = null
        try {
            // Requests baseUrl + "<language>/books/<rank>/json", e.g. "en/books/42/json" for an
            // item with rank 42.
            val fetchJson = URL(baseUrl + item.language + "/books/" + item.rank + "/json")
            coroutineScope {
                val response = fetchUrlBody(fetchJson)
                // The rank is passed as the collection number, so the parsed Book's pageCount
                // equals the item's rank, which findCollectionById later matches on.
                result = parseBook(response ?: "", item.language, item.rank)
            }
        } catch (ignored: Throwable) {
        }
        // Null when the request failed, the body was empty, parsing failed or anything threw on
        // the way.
        return result
    }

    private suspend fun fetchCollectionJson(language: String, nid: String): ArrayList<BookListItem>? {
        var result: ArrayList<BookListItem>? = null
        try {
            // Requests baseUrl + "<language>/books/collection/<nid>", with nid inserted exactly as
            // given.
            val url = URL(baseUrl + language + "/books/collection/" + nid)
            coroutineScope {
                val response = fetchUrlBody(url)
                result = parseBookList(response ?: "", language)
            }
        } catch (ignored: Throwable) {
        }
        return result
    }

    // Write cache from specific url to its file
    private fun writeFile(context: Context, content: String?, filename: String): Boolean {
        // Null content returns false before openFileOutput is called, so a failed download never
        // truncates the existing cache file.
        if (content == null) {
            return false
        }
        return try {
            // MODE_PRIVATE replaces any previous file content; toByteArray encodes as UTF-8, and
            // readFile's InputStreamReader reads it back with the platform default charset, which
            // is UTF-8 on Android.
            val outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)
            // Null content returns before the file is opened, so the existing file is kept.
            if (content != null && outputStream != null) {
                outputStream.write(content.toByteArray())
            }
            outputStream?.close()
            // true means the bytes were written; refreshAllBooks, the only caller, ignores the
            // result.
            true
        } catch (e: IOException) {
            false
        }
    }

    private fun readFile(context: Context, filename: String): String? {
        try {
            val inputStream = context.openFileInput(filename)
            val reader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                stringBuilder.append(line)
            }
            return stringBuilder.toString()
        } catch (e: IOException) {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // yields null; loadFromCache checks existence first in any case.
            return null
        }
    }

    private fun parseBook(bookJson: String, language: String, collectionNid: Int): Book? {
        // Empty input, which callers pass for a null or failed download, returns null without
        // attempting to parse.
        if (bookJson == "") {
            return null
        }
        try {
            val array = JSONArray(bookJson)
            // Only the first element of the array is used, and an empty array throws JSONException
            // so the method returns null; this bookJson shadows the String parameter inside the
            // try only, so the catch below logs the raw input text.
            val bookJson = array.getJSONObject(0)
            // title, field_author, field_book_text, field_license and field_credits are required,
            // and a missing one rejects the whole book, whereas field_publisher and field_level
            // below fall back to "" and 0.
            val title: String = bookJson.getString("title")
            val author: String = bookJson.getString("field_author")
            val loc = Locale(language)
            var bookText: String = bookJson.getString("field_book_text")
            // Every closing paragraph tag first gets a <br> appended, then a paragraph holding
            // exactly five asterisks becomes the hr image; because of that order
            // "<p>a</p><p>*****</p>" ends as "<p>a</p><br><img src="hr"/><br><br>".
            bookText =
                "</p>".toRegex().replace(bookText, "</p><br>")
            bookText = "<p>\\*\\*\\*\\*\\*</p>".toRegex()
                .replace(bookText, "<img src=\"hr\"/><br>")
            val license: String = bookJson.getString("field_license")
            val credits: String = bookJson.getString("field_credits")
            var publisher = ""
            try {
                publisher = bookJson.getString("field_publisher")
            } catch (ex: JSONException) {
                Log.e("onlinelib2", "Publisher field not found in book's JSON object. Book title: $title")
            }
            var level = 0
            try {
                level = bookJson.getInt("field_level")
            } catch (ex: JSONException) {
                Log.e("onlinelib2", "Level field not found in book's JSON object. Book title: $title")
            }
            val book = Book(title, BookType.IMPORT, BorderColors.instance.randomColor)
            book.setText(bookText)
            book.setAuthor(author)
            book.setLanguage(loc)
            book.credits = credits
            book.license = license
            book.publisher = publisher
            // pageCount carries the collection number (the item's rank), not a page count;
            // linkUserBooks and refreshUserBooks rely on this to match user books back to
            // catalogue items.
            book.pageCount = collectionNid
            book.level = level

            return book
        } catch (ex: JSONException) {
            ex.printStackTrace()
            Log.e("onlinelib2", "Failed to parse a book from JSON:")
            Log.e("onlinelib2", bookJson)
            return null
        }
    }

    private fun parseBookList(response: String, language: String): ArrayList<BookListItem> {
        // Empty input gives an empty list, so a failed download or an unreadable cache clears the
        // catalogue it is assigned to.
        if (response == "") {
            return ArrayList()
        }
        val bookCollections = java.util.ArrayList<BookListItem>()
        // One try wraps the whole loop: a JSONException on any element stops parsing and returns
        // the items built before it, e.g. a third object without nid yields only the first two
        // books.
        try {
            val array = JSONArray(response)
            for (i in 0 until array.length()) {
                val b: JSONObject = array.getJSONObject(i)
                // title, field_author, field_amount_of_words, field_book_text,
                // field_classification and nid are required; the level, suggested and free fields
                // below are optional.
                val title: String = b.getString("title")
                val author: String = b.getString("field_author")
                val pageCount: Int = b.getInt("field_amount_of_words")
                var content: String = b.getString("field_book_text")
                val classification: String =
                    b.getString("field_classification") // Comma separated category codes

                // parse book classification e.g. "3,2,14"
                val categories = ArrayList<Category>()
                // Each piece is parsed with toInt: "3,2,14" gives EXERCISES, STORIES, NONFICTION;
                // "7" gives ALL through fromCode; "x" or " 2" with a space throws
                // NumberFormatException and is skipped; if nothing survives, ALL is used.
                val categoriesString = classification.split(",")
                    .toTypedArray()
                for (category in categoriesString) {
                    try {
                        categories.add(category.toInt().let { Category.fromCode(it) })
                    } catch (ignored: Exception) {
                        Log.w(
                            "onlinelib2",
                            "Invalid parsed classification when reading book json. String found: $category"
                        )
                    }
                }
                if (categories.isEmpty()) {
                    // Default is "all books"
                    categories.add(Category.ALL)
                }
                val nid = b.getInt("nid")
                var level = 0
                try {
                    level = b.getInt("field_level")
                } catch (ignored: JSONException) {
                    Log.e(
                        "onlinelib2",
                        "No json filed in collection named 'field_level' for nid $nid"
                    )
                }
                // Missing or zero level is treated as 999
                if (level == 0) {
                    // A missing field_level and an explicit 0 both become 999; any other value,
                    // negative ones included, is kept as read.
                    level = 999
                }

                val suggestedBook = try {
                    // Any positive integer marks the book as suggested; 0, negatives and a missing
                    // field give false.
                    b.getInt("field_suggested_book") > 0
                } catch (e: JSONException) {
                    Log.e("onlinelib2", "No json filed in collection named 'field_suggested_book' for nid: $nid with title: $title")
                    false
                }

                val free = try {
                    // field_free becomes the item's pinned flag below; a missing value counts as
                    // not free.
                    b.getBoolean("field_free")
                } catch (e: JSONException) {
                    Log.e("onlinelib2", "No json filed in collection named 'field_free'")
                    false
                }

                // Cover image names derive from nid, e.g. nid 42 gives "42_small.png" and
                // "42_large.png".
                val bookCollection =
                    BookListItem(
                        null,
                        BookListItem.ItemKind.BOOK,
                        title,
                        author,
                        pageCount,
                        nid,
                        language,
                        categories,
                        content,
                        level,
                        suggestedBook,
                        "${nid}_small.png",
                        "${nid}_large.png"
                    )
                bookCollection.pinned = free
                bookCollections.add(bookCollection)
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            Log.e("onlinelib2", "Something went wrong when parsing the book list from json!")
        }
        return bookCollections
    }

    private fun parseCollectionList(
        response: String,
        language: String
    ): ArrayList<BookCollection> {
        // Unlike parseBookList, each field is read in its own try with a default, so a collection
        // with missing fields is still added; only a non-array response or a non-object element
        // stops parsing.
        if (response == "") {
            return ArrayList()
        }
        val bookCollections = ArrayList<BookCollection>()
        var array: JSONArray
        try {
            array = JSONArray(response)
        } catch (ex: JSONException) {
            Log.e("onlinelib2", "Unexpected json format for collection")
            return bookCollections
        }
        for (i in 0 until array.length()) {
            var jsonInnerObject: JSONObject
            val categories = java.util.ArrayList<Category>()
            try {
                jsonInnerObject = array.getJSONObject(i)
            } catch (ex: JSONException) {
                Log.e("onlinelib2", "Unexpected json format for collection")
                // A non-object element returns the collections built so far and drops every later
                // element, not just this one.
                return bookCollections
            }
            var title = ""
            try {
                title = jsonInnerObject.getString("title")
                title =
                    UiUtils.stripHtmlTags(title)
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'title'")
            }
            var description = ""
            try {
                description = jsonInnerObject.getString("field_description")
                // After stripHtmlTags, the regex removes anything from < to the nearest > within
                // one line, and &nbsp; is deleted rather than turned into a space, e.g. "a&nbsp;b"
                // becomes "ab".
                description =
                    UiUtils.stripHtmlTags(description)
                // Remove remaining html tags and &nbsp;
                description = "<.*?>".toRegex().replace(description, "")
                description = "&nbsp;".toRegex().replace(description, "")
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'field_description'")
            }
            var created = ""
            try {
                created = jsonInnerObject.getString("created")
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'created'")
            }
            // field_books defaults to 0 when missing and is passed as the collection's fourth
            // constructor argument.
            var pageCount = 0
            try {
                pageCount = jsonInnerObject.getInt("field_books")
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'field_books'")
            }

            try {
                val classification: String =
                    jsonInnerObject.getString("field_classification") // Comma separated category codes

                // parse book classification e.g. "3,2,14"
                val categoriesString = classification.split(",")
                    .toTypedArray()
                for (category in categoriesString) {
                    try {
                        categories.add(category.toInt().let { Category.fromCode(it) })
                    } catch (ignored: Exception) {
                        Log.w(
                            "onlinelib2",
                            "Invalid parsed classification when reading collection json. String found: $category"
                        )
                    }
                }
                // The ALL default sits inside the try, so a missing field_classification leaves
                // categories empty rather than holding ALL; a present but all-invalid value does
                // get ALL.
                if (categories.isEmpty()) {
                    // Default is "all books"
                    categories.add(Category.ALL)
                }
            } catch (e: JSONException) {
                Log.e(
                    "onlinelib2",
                    "No json filed in collection named 'field_classification'"
                )
            }

            // A missing nid stays 0, which still produces a collection, with image names
            // "0_small.png" and "0_large.png".
            var nid = 0
            try {
                nid = jsonInnerObject.getInt("nid")
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'nid'")
            }
            // Here a missing level stays 0; the 999 substitution applies only to book lists.
            var level = 0
            try {
                level = jsonInnerObject.getInt("field_level")
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'field_level' for nid $nid")
            }
            var badge = ""
            try {
                badge = jsonInnerObject.getString("field_badge")
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'field_badge'")
            }
            val free = try {
                jsonInnerObject.getBoolean("field_free")
            } catch (e: JSONException) {
                Log.e("onlinelib2", "No json filed in collection named 'field_free'")
                false
            }
            // created is passed to BookCollection.parseDate even when missing, as an empty string.
            val bookCollection =
                BookCollection(
                    title,
                    description,
                    nid,
                    pageCount,
                    categories,
                    BookCollection.parseDate(created),
                    level,
                    badge,
                    language,
                    free
            )
            // name and nameSl receive the small and large image file names, e.g. nid 7 gives
            // "7_small.png" and "7_large.png".
            bookCollection.name = nid.toString() + "_small.png"
            bookCollection.nameSl = nid.toString() + "_large.png"
            bookCollections.add(bookCollection)
        }
        return bookCollections
    }

    /////////////////////////////////////////////////
    // Refresh and setup functions
    /////////////////////////////////////////////////

    private fun loadFromCache(context: Context, onDone: () -> Unit) {
        //////////////
        // All books
        /////////////

        // #Books_EN
        val fn2 = "all_books_en_cache.json"
        // Each cache is read only if its file exists; a missing file leaves the current list
        // unchanged (empty on a first offline start), while an unreadable one becomes an empty
        // list.
        if (fileExists(context, fn2)) {
            val fileContent = readFile(context, fn2)
            enBooks = parseBookList(fileContent ?: "", "en")
            Log.d("onlinelib2", "Books(en) for online library were read from cache")
        }

        // #Books_SL
        val fn3 = "all_books_sl_cache.json"
        if (fileExists(context, fn3)) {
            val fileContent = readFile(context, fn3)
            slBooks = parseBookList(fileContent ?: "", "sl")
            Log.d("onlinelib2", "Books(sl) for online library were read from cache")
        }

        // #Books_ES
        val fn5 = "all_books_es_cache.json"
        if (fileExists(context, fn5)) {
            val fileContent = readFile(context, fn5)
            esBooks = parseBookList(fileContent ?: "", "es")
            Log.d("onlinelib2", "Books(es) for online library were read from cache")
        }

        // #Books_NL
        val fn6 = "all_books_nl_cache.json"
        if (fileExists(context, fn6)) {
            val fileContent = readFile(context, fn6)
            nlBooks = parseBookList(fileContent ?: "", "nl")
            Log.d("onlinelib2", "Books(nl) for online library were read from cache")
        }

        ////////////
        // Bundles
        ////////////

        // #Bundles_EN
        val fn7 = "all_collections_en_cache.json"
        if (fileExists(context, fn7)) {
            val fileContent = readFile(context, fn7)
            enCollections = parseCollectionList(fileContent ?: "", "en")
            Log.d(
                "onlinelib2",
                "Collections(en) for online library were read from cache"
            )
        }

        // #Bundles_SL
        val fn8 = "all_collections_sl_cache.json"
        if (fileExists(context, fn8)) {
            val fileContent = readFile(context, fn8)
            slCollections = parseCollectionList(fileContent ?: "", "sl")
            Log.d(
                "onlinelib2",
                "Collections(sl) for online library were read from cache"
            )
        }

        // #Bundles_ES
        val fn9 = "all_collections_es_cache.json"
        if (fileExists(context, fn9)) {
            val fileContent = readFile(context, fn9)
            esCollections = parseCollectionList(fileContent ?: "", "es")
            Log.d(
                "onlinelib2",
                "Collections(es) for online library were read from cache"
            )
        }

        // #Bundles_NL
        val fn10 = "all_collections_nl_cache.json"
        if (fileExists(context, fn10)) {
            val fileContent = readFile(context, fn10)
            nlCollections = parseCollectionList(fileContent ?: "", "nl")
            Log.d(
                "onlinelib2",
                "Collections(nl) for online library were read from cache"
            )
        }

        ///////////////
        // Initial books
        ///////////////

        // #Initial_EN
        val fn11 = "initial_books_en_cache.json"
        if (fileExists(context, fn11)) {
            val fileContent = readFile(context, fn11)
            enInitialBooks = parseBookList(fileContent ?: "", "en")
            Log.d("onlinelib2", "Initial books(en) for online library were read from cache")
        }

        // #Initial_SL
        val fn12 = "initial_books_sl_cache.json"
        if (fileExists(context, fn12)) {
            val fileContent = readFile(context, fn12)
            slInitialBooks = parseBookList(fileContent ?: "", "sl")
            Log.d("onlinelib2", "Initial books(sl) for online library were read from cache")
        }

        // #Initial_ES
        val fn13 = "initial_books_es_cache.json"
        if (fileExists(context, fn13)) {
            val fileContent = readFile(context, fn13)
            esInitialBooks = parseBookList(fileContent ?: "", "es")
            Log.d("onlinelib2", "Initial books(es) for online library were read from cache")
        }

        // #Initial_NL
        val fn14 = "initial_books_nl_cache.json"
        if (fileExists(context, fn14)) {
            val fileContent = readFile(context, fn14)
            nlInitialBooks = parseBookList(fileContent ?: "", "nl")
            Log.d("onlinelib2", "Initial books(nl) for online library were read from cache")
        }
        // onDone runs synchronously on init's calling thread, before init returns, after all
        // twelve cache files have been handled.
        onDone()
    }

    // Refreshes from the network when available, otherwise reads the local caches.
    fun init(applicationContext: Context, initCallback: () -> Unit) {
        // The network check only picks the path: when it passes but the downloads then fail, the
        // caches are not read as a fallback, and the lists end up empty or partly filled.
        if (AppUtils.isNetworkAvailable(applicationContext)) {
            // The online path returns at once and calls initCallback later on an IO thread, so a
            // callback that touches views has to switch to the main thread itself.
            launch(Dispatchers.IO) {
                refreshAllBooks(applicationContext, initCallback)
            }
        } else {
            loadFromCache(applicationContext, initCallback)
        }
    }

    // Linear search by collection number (page count)
    private fun findCollectionById(collections: ArrayList<Book>, id: Int): Book? {
        // Returns the first book with that pageCount, or null; with duplicates the earlier entry
        // wins.
        for (mid in collections) {
            if (mid.pageCount == id) {
                return mid
            }
        }
        return null
    }

    fun downloadBook(
        applicationContext: Context,
        book: BookListItem,
        bookDownloaded: (Book?) -> Unit,
        downloadFailed: () -> Unit
    ) {
        // Offline, downloadFailed runs immediately on the caller's thread and no coroutine is
        // started.
        if (AppUtils.isNetworkAvailable(applicationContext)) {
            launch(Dispatchers.IO) {
                // Fetched on the IO dispatcher; the callback runs on the main thread and gets null
                // when the fetch or parse failed.
                val downloaded = fetchBookJson(book)
                launch(Dispatchers.Main) {
                    bookDownloaded(downloaded)
                }
            }
        } else {
            downloadFailed()
        }
    }

    fun getMaxBookLevel(langTag: String): Int {
        val books = getBooks(langTag)
        var maxLevel = 0
        for (b in books) {
            val priority = b.priority
            // Keeps the largest priority within 1..99, so 0, negatives and anything above 99 are
            // ignored; e.g. priorities 3, 999 and 7 give 7, and an empty or not yet loaded
            // catalogue gives 0.
            if (priority in maxLevel + 1..99) {
                maxLevel = priority
            }
        }
        return maxLevel
    }

    fun getTopBooksByLevel(language: String?): ArrayList<BookListItem> {
        // Null or unknown languages fall back to the English initial list; the chosen list is then
        // sorted in place, so the shared initial list stays reordered for later callers.
        val books = when (language) {
            "sl" -> {
                slInitialBooks
            }

            "nl" -> {
                nlInitialBooks
            }

            "es" -> {
                esInitialBooks
            }

            else -> {
                enInitialBooks
            }
        }

        // Sort by level
        books.sortWith(BookListItem.byPosition)

        // At max first three items
        return if (books.size > 3) {
            // More than three items returns a new three-item list, while three or fewer returns
            // the shared list itself, so a caller's later changes reach the stored initial books.
            ArrayList(books.take(3))
        } else {
            books
        }
    }

    fun getSuggestedBooks(
        maxBookLevel: Int,
        language: String?,
        restrictedSuggestWithLevel: Boolean
    ): ArrayList<BookListItem> {
        val suggestedBooks = ArrayList<BookListItem>()
        var maxBookLevel = maxBookLevel
        // Levels below 1 are raised to 1, e.g. 0 becomes 1, before b.priority is compared against
        // the threshold.
        if (maxBookLevel < 1) {
            maxBookLevel = 1
        }

        // A null or empty language reads the English catalogue, but the ordering check below tests
        // the original argument, so null yields English books in random order.
        val lang = if (language == null || language == "") "en" else language
        val books = getBooks(lang)

        // For every language except en, sl and es, including nl, the threshold drops to 0, so each
        // locked, unowned book with a non-negative priority qualifies.
        if (!(lang == "en" || lang == "sl" || lang == "es")) {
            maxBookLevel = 0
        }

        // pick suggested books matching the level (or free ones) that the selected user does not have yet
        for (b in books) {
            // A book qualifies when it is locked, either reaches the level threshold or is pinned
            // while levels are not restricted, and is not owned; with no selected user, nothing
            // counts as owned.
            if (b.locked && (b.priority >= maxBookLevel || (b.pinned && !restrictedSuggestWithLevel)) &&
                SessionState.instance.selectedUser?.hasBookTitled(b.title) != true) {
                suggestedBooks.add(b)
            }
        }
        // Languages outside the four known ones, and null, are shuffled; "de", for example, reads
        // English books through getBooks and then shuffles them.
        if (language == null || (language !in setOf("en", "sl", "es", "nl"))) {
            // random order for other languages
            suggestedBooks.shuffle()
        } else {
            // Sort by level
            if (restrictedSuggestWithLevel) {
                suggestedBooks.sortWith(BookListItem.byPosition)
            } else {
                suggestedBooks.sortWith(BookListItem.byPinnedThenPosition)
            }
        }

        // At max 3 items
        if (suggestedBooks.size > 3) {
            // subList is copied into a new ArrayList, so the result never aliases suggestedBooks.
            return ArrayList(suggestedBooks.subList(0, 3))
        }
        return suggestedBooks
    }

    fun getRecommendedBooks(count: Int, language: String?) : ArrayList<BookListItem> {
        // Returns an empty list unless RemoteConfigService.shouldUseLegacyBookDb() is true, and
        // also when no license user is set.
        if (!RemoteConfigService.shouldUseLegacyBookDb()) {
            return ArrayList()
        }
        if (SessionState.instance.licenseUser == null) {
            return ArrayList()
        }
        val chosen = ArrayList<BookListItem>()
        val books = getBooks(language)
        // shuffle works on the list getBooks returned, which is the shared catalogue, so every
        // later reader of that language's books sees the new random order.
        books.shuffle()
        for (book in books) {
            // Covers are looked up by the item's subtitle; when CoverCache holds no references at
            // all, every unowned book passes this first pass.
            var hasCover = CoverCache.instance.hasCoverReference(book.subtitle)
            if (CoverCache.instance.coverReferences.isEmpty()) {
                // No cover references known yet, so any book qualifies
                hasCover = true
            }
            val owned = SessionState.instance.selectedUser?.hasBookTitled(book.title) ?: false
            if (!owned && hasCover) {
                chosen.add(book)
                // Stops as soon as count is reached; because the check follows add, a count of 0
                // or less still returns one book.
                if (chosen.size >= count) {
                    return chosen
                }
            }
        }
        // Fill the remaining slots, now also with books that have no cover
        for (book in books) {
            // The second pass adds unowned books not yet chosen, in the same shuffled order, until
            // count is reached or the list runs out, so fewer than count books come back when the
            // catalogue has too few unowned ones.
            val owned = SessionState.instance.selectedUser?.hasBookTitled(book.title) ?: false
            if (chosen.contains(book) || owned) {
                continue
            }
            chosen.add(book)
            if (chosen.size >= count) {
                break
            }
        }
        return chosen
    }


}

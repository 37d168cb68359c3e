/*
 * Fetches book lists, collections and single books for the language tags en, sl, es and nl, and
 * hands the parsed results either to per-language setters, to a caller-supplied Ref.ObjectRef, or
 * to a callback run on the Main dispatcher. The list fetchers each follow the same order: fetch
 * the body, pass it (possibly null) to a cache writer under a per-language file name, parse it
 * with null replaced by an empty string, then call a setter. loadAllCaches runs twelve such
 * sequences concurrently and returns only after all of them finish.
 */
package app.firestore

import android.content.Context
import app.model.Book
import app.model.BookInfo
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.joinAll

/**
 * Object responsible for retrieving and managing books and their information.
 */

object BookRepository {
     /**
      * Passes the callback through unchanged to loadFromCache, so when it runs is decided there.
      */
     suspend fun loadInitialCache (context: Context, callback: () -> Unit) {
        loadFromCache(context, callback)
    }

    suspend fun fetchSlBooks (url: URL, context: Context) {
        val slUrl = url
        // The body may be null; it still goes to writeFile, while parsing below receives an empty
        // string instead.
        val slResponse = fetchUrlBody(slUrl)
        writeFile(context, slResponse, "initial_books_sl_cache.json")
        val slBooks = parseBookList(slResponse ?: "", "sl")
        setSlInitialBooks(slBooks)
    }

    suspend fun fetchEsBooks (url: URL, context: Context) {
        val esUrl = url
        val esResponse = fetchUrlBody(esUrl)
        writeFile(context, esResponse, "initial_books_es_cache.json")
        val esBooks = parseBookList(esResponse ?: "", "es")
        setEsInitialBooks(esBooks)
    }

    suspend fun fetchNlBooks (url: URL, context: Context) {
        val nlUrl = url
        val nlResponse = fetchUrlBody(nlUrl)
        writeFile(context, nlResponse, "initial_books_nl_cache.json")
        val nlBooks = parseBookList(nlResponse ?: "", "nl")
        setNlInitialBooks(nlBooks)
    }

    suspend fun fetchEnBooks (url: URL, context: Context) {
        val enUrl = url
        val enResponse = fetchUrlBody(enUrl)
        // Unlike the sl, es and nl variants, this uses the all-books cache name and setEnBooks
        // rather than an initial-books file and setter, matching enBooksJob in loadAllCaches.
        writeFile(context, enResponse, "all_books_en_cache.json")
        val enBooks = parseBookList(enResponse ?: "", "en")
        setEnBooks(enBooks)
    }

    suspend fun CoroutineScope.fetchBooks(
        url: URL,
        codedBooks: Ref.ObjectRef<Book?>,
        book: BookInfo
    ) {
        // Starting async and awaiting it at once runs the fetch as a child of this scope while
        // still suspending the caller until the reference has been written.
        async {
            // Without a response body the reference is left untouched
            val response = fetchUrlBody(url) ?: return@async
            // The caller reads the parsed book from codedBooks.element after this function
            // returns.
            codedBooks.element = parseBook(
                response,
                book.langTag,
                book.rank
            )
        }.await()

    }

    suspend fun CoroutineScope.collectBooks(itemCode: BookInfo, callback: (Book?) -> Unit) {
        // The fetch runs in the calling coroutine before anything is dispatched to Main.
        val bookData = fetchBookJson(itemCode)

        // The callback runs in a child coroutine on Main, so this function can return before the
        // callback has run.
        launch(Dispatchers.Main) {
            callback(bookData)
        }


    }

    suspend fun CoroutineScope.fetchList(
        language: String,
        guideline: String,
        callback: (ArrayList<Book>?) -> Unit
    ) {
        // A null list is still delivered to the callback as null.
        val fullList = fetchBookList(language, guideline)

        launch(Dispatchers.Main) {
            callback(fullList)
        }


    }

    suspend fun CoroutineScope.fetchLocalizedBooks(
        url: URL,
        codedBooks: Ref.ObjectRef<ArrayList<Book>?>,
        languageCode: String
    ) {
        // Same await pattern as fetchBooks; on a null body, codedBooks.element keeps whatever
        // value the caller set.
        async {
            val response = fetchUrlBody(url) ?: return@async
            codedBooks.element = parseBookList(response, languageCode)

        }.await()
    }

    /**
     * Matches when the title equals code exactly, using String equality, so case and whitespace
     * must agree.
     */
    class ItemCodeMatcher2(private val code: String) {
        fun matches(o: BookInfo): Boolean {
            return o.title == code
        }

    }

    /**
     * Same title comparison as ItemCodeMatcher2.
     */
    class ItemCodeMatcher(private val code: String) {
        fun matches(o: BookInfo): Boolean {
            return o.title == code
        }

    }

    /**
     * Same title comparison as ItemCodeMatcher2.
     */
    class ItemCodeMatcher4(private val code: String) {
        fun matches(o: BookInfo): Boolean {
            return o.title == code
        }

    }

    /**
     * Same title comparison as ItemCodeMatcher2.
     */
    class ItemCodeMatcher3(private val code: String) {
        fun matches(o: BookInfo): Boolean {
            return o.title == code
        }

    }

    // This is the coroutine that orchestrates all cache fetches
    suspend fun CoroutineScope.loadAllCaches(
        enBooksUrl: URL,
        context: Context,
        slBooksUrl: URL,
        esBooksUrl: URL,
        nlBooksUrl: URL,
        enCollectionsUrl: URL,
        slCollectionsUrl: URL,
        esCollectionsUrl: URL,
        nlCollectionsUrl: URL,
        enInitialBooksUrl: URL,
        slInitialBooksUrl: URL,
        esInitialBooksUrl: URL,
        nlInitialBooksUrl: URL
    ) {
        // Launch all fetches concurrently.
        val enBooksJob = launch {
            // Each job runs fetch, cache save, parse, then setter in that order, so a setter sees
            // data only from its own request.
            val body = fetchUrlBody(enBooksUrl)
            saveToCache(context, body, "all_books_en_cache.json")
            val books = parseBooks(body ?: "", "en")
            setEnBooks(books)
        }
        // With a null body the setter still runs, receiving whatever parseBooks returns for an
        // empty string.
        val slBooksJob = launch {
            val body = fetchUrlBody(slBooksUrl)
            saveToCache(context, body, "all_books_sl_cache.json")
            val books = parseBooks(body ?: "", "sl")
            setSlBooks(books)
        }
        val esBooksJob = launch {
            val body = fetchUrlBody(esBooksUrl)
            saveToCache(context, body, "all_books_es_cache.json")
            val books = parseBooks(body ?: "", "es")
            setEsBooks(books)
        }
        val nlBooksJob = launch {
            val body = fetchUrlBody(nlBooksUrl)
            saveToCache(context, body, "all_books_nl_cache.json")
            val books = parseBooks(body ?: "", "nl")
            setNlBooks(books)
        }

        // Collections jobs use parseCollections and all_collections file names but otherwise
        // follow the same order as the book jobs.
        val enCollectionsJob = launch {
            val body = fetchUrlBody(enCollectionsUrl)
            saveToCache(context, body, "all_collections_en_cache.json")
            val collections = parseCollections(body ?: "", "en")
            setEnCollections(collections)
        }
        val slCollectionsJob = launch {
            val body = fetchUrlBody(slCollectionsUrl)
            saveToCache(context, body, "all_collections_sl_cache.json")
            val collections = parseCollections(body ?: "", "sl")
            setSlCollections(collections)
        }
        val esCollectionsJob = launch {
            val body = fetchUrlBody(esCollectionsUrl)
            saveToCache(context, body, "all_collections_es_cache.json")
            val collections = parseCollections(body ?: "", "es")
            setEsCollections(collections)
        }
        val nlCollectionsJob = launch {
            val body = fetchUrlBody(nlCollectionsUrl)
            saveToCache(context, body, "all_collections_nl_cache.json")
            val collections = parseCollections(body ?: "", "nl")
            setNlCollections(collections)
        }

        // The initial-books jobs write the same initial_books file names that fetchSlBooks,
        // fetchEsBooks and fetchNlBooks use.
        val enInitialBooksJob = launch {
            val body = fetchUrlBody(enInitialBooksUrl)
            saveToCache(context, body, "initial_books_en_cache.json")
            val books = parseBooks(body ?: "", "en")
            setEnInitialBooks(books)
        }
        val slInitialBooksJob = launch {
            val body = fetchUrlBody(slInitialBooksUrl)
            saveToCache(context, body, "initial_books_sl_cache.json")
            val books = parseBooks(body ?: "", "sl")
            setSlInitialBooks(books)
        }
        val esInitialBooksJob = launch {
            val body = fetchUrlBody(esInitialBooksUrl)
            saveToCache(context, body, "initial_books_es_cache.json")
            val books = parseBooks(body ?: "", "es")
            setEsInitialBooks(books)
        }
        val nlInitialBooksJob = launch {
            val body = fetchUrlBody(nlInitialBooksUrl)
            saveToCache(context, body, "initial_books_nl_cache.json")
            val books = parseBooks(body ?: "", "nl")
            setNlInitialBooks(books)
        }

        // Wait for all jobs to complete
        joinAll(
            enBooksJob, slBooksJob, esBooksJob, nlBooksJob,
            enCollectionsJob, slCollectionsJob, esCollectionsJob, nlCollectionsJob,
            enInitialBooksJob, slInitialBooksJob, esInitialBooksJob, nlInitialBooksJob
        )
    }

}

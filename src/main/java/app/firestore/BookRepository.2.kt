package app.firestore

import android.content.Context
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

// This object acts as the central cache manager
object BookRepository {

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
            // fetchUrlBody can return null, since the parse below falls back to an empty string;
            // this job fetches, caches, parses and publishes in that order.
            val body = fetchUrlBody(enBooksUrl)
            // The raw body is saved before parsing, so the cache file is written even if
            // parseBooks throws on it.
            saveToCache(context, body, "all_books_en_cache.json")
            // A null body is parsed as an empty string rather than skipped, so setEnBooks still
            // runs with whatever parseBooks yields for no input.
            val books = parseBooks(body ?: "", "en")
            setEnBooks(books)
        }
        // Each job writes to its own cache file and its own setter, so the twelve jobs share no
        // state and may finish in any order.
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

        // Collections follow the same fetch, cache and parse steps as books, with a separate
        // parser and separate file names.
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

        // Initial books are parsed with parseBooks, like the full lists, but go to a separate
        // setter and a separate cache file.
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
        // All twelve launches are children of the receiver scope, so joinAll below returns only
        // after every one of them has completed.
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

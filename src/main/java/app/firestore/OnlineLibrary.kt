/*
 * Keeps an in-memory catalogue of online library books and collections and answers filtered
 * queries over it. The catalogue is filled either from Firestore or from JSON cache files in the
 * app's private files directory. initialize reads the library metadata document, then syncs books
 * and collections separately. Each sync compares the remote version with one stored in shared
 * preferences and either loads the cache or fetches on an IO coroutine, which writes the cache and
 * stores the new version after a successful read. The sync code clears and refills the shared
 * books and collections lists, and the public queries copy filtered results out of them, so
 * queries made before the first fill return empty lists.
 */
package app.firestore

import android.content.Context
import android.util.Log
import app.model.Book
import app.model.BookCollection
import app.model.BookListItem
import app.model.SessionState
import types.BookType
import app.ui.ContentUtils
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.Locale
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryBookModel
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryCollectionModel
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryMetadataModel

object OnlineLibrary {

    /**
     * Each refill from Firestore clears this list before adding, and a cache load clears it only
     * when the cache holds at least one book, so entries from the two sources are never merged.
     */
    private var books = ArrayList<BookListItem>()
    private var collections = ArrayList<BookCollection>()
    /**
     * The last metadata read from Firestore. A failed read, or a missing document that toObject
     * maps to null, keeps the previous value (a default-constructed model at first), and that
     * value is still handed on to the syncs.
     */
    var metadata : OnlineLibraryMetadataModel = OnlineLibraryMetadataModel()
    /**
     * Source.DEFAULT lets Firestore try the server and fall back to its own offline cache; that
     * cache is separate from the JSON cache files kept here.
     */
    private val databaseSource : Source = Source.DEFAULT

    /**
     * Chooses between cache and network for books. Example: stored version 4, remote 4, cache file
     * present gives a cache load only; remote 5 gives a fetch, and if the fetch fails the older
     * cache is loaded. onSuccess runs on every path, failures included, so the caller only learns
     * that this step has finished.
     */
    private fun syncBooksWithVersion(cont:Context,meta:OnlineLibraryMetadataModel, onSuccess:()->Unit){
        val prefName = "sharedPrefs"
        val versionKey = "online_lib_version_books"

        if(ContentUtils.hasPreference(cont, prefName, versionKey)){
            val localVersion = ContentUtils.getIntPref(cont, prefName, versionKey, 1)
            val cacheExists = cacheFileExists(cont, "CACHE_all_main_books.json")
            // A missing cache file forces a fetch even when the versions match.
            if(meta.main_books_version <= localVersion && cacheExists){
                loadBooksFromCache(cont)
                Log.d("onlinelib_new", "Version of online library BOOKS did not increase. Using cached version")
                onSuccess()
            }else{
                if(meta.main_books_version > localVersion){
                    Log.d("onlinelib_new", "There is a new version of online library BOOKS. Local version = $localVersion , Online version = ${meta.main_books_version}")
                }
                // These callbacks run on the IO coroutine that fetchAndStoreBooks starts, not on
                // the caller's thread.
                fetchAndStoreBooks(cont, meta.main_books_version,{
                    saveBooksToCache(cont)
                    Log.d("onlinelib_new", "Updated online library from firestore. Updated local cache")
                    onSuccess()
                }, {
                    // The stored version is written only after a successful read, so after this
                    // fallback the next start sees the same gap and fetches again.
                    loadBooksFromCache(cont)
                    Log.d("onlinelib_new", "Error updating online library from firestore. Updated local cache")
                    onSuccess()
                })
            }
        }else{
            Log.d("onlinelib_new", "No library version present on device, updating from firestore")
            // With no stored version there is no earlier cache to fall back on. The error path
            // still calls saveBooksToCache, which writes only if books already holds entries,
            // because it returns early on an empty list.
            fetchAndStoreBooks(cont, meta.main_books_version,{
                //Success
                Log.d("onlinelib_new", "Updated online library from firestore. Updated local cache")
                saveBooksToCache(cont)
                onSuccess()
            }, {
                //No network/updating error
                saveBooksToCache(cont)
                Log.d("onlinelib_new", "Can't update library from fire store, network down?")
                onSuccess()
            })
        }
    }

    /**
     * Makes the same choice as syncBooksWithVersion, with its own preference key and cache file,
     * so books and collections are versioned independently of each other.
     */
    private fun syncCollectionsWithVersion(cont:Context,meta:OnlineLibraryMetadataModel, onSuccess:()->Unit){
        val prefName = "sharedPrefs"
        val versionKey = "online_lib_version_collections"

        if(ContentUtils.hasPreference(cont, prefName, versionKey)){
            val localVersion = ContentUtils.getIntPref(cont, prefName, versionKey, 1)
            val cacheExists = cacheFileExists(cont, "CACHE_all_main_collections.json")
            if(meta.main_collections_version <= localVersion && cacheExists){
                loadCollectionsFromCache(cont)
                Log.d("onlinelib_new", "Version of online library COLLECTIONS did not increase. Using cached version")
                onSuccess()
            }else{
                if(meta.main_collections_version > localVersion){
                    Log.d("onlinelib_new", "There is a new version of online library COLLECTIONS. Local version = $localVersion , Online version = ${meta.main_collections_version}")
                }
                fetchAndStoreCollections(cont, meta.main_collections_version, {
                    saveCollectionsToCache(cont)
                    Log.d("onlinelib_new", "Updated online library from firestore. Updated local cache")
                    onSuccess()
                }, {
                    loadCollectionsFromCache(cont)
                    Log.d("onlinelib_new", "Error updating online library from firestore. Updated local cache")
                    onSuccess()
                })
            }
        }else{
            Log.d("onlinelib_new", "No library version present on device, updating from firestore")
            fetchAndStoreCollections(cont, meta.main_collections_version,{
                //Success
                Log.d("onlinelib_new", "Updated online library from firestore. Updated local cache")
                saveCollectionsToCache(cont)
                onSuccess()
            }, {
                //No network/updating error
                saveCollectionsToCache(cont)
                Log.d("onlinelib_new", "Can't update library from fire store, network down?")
                onSuccess()
            })
        }
    }

    /**
     * Builds the path under filesDir, the directory that openFileInput and openFileOutput use, so
     * it checks the same files that readCacheFile and writeCacheFile touch.
     */
    private fun cacheFileExists(cont: Context, fname:String): Boolean {
        val fullName: String = cont.filesDir.absolutePath + "/" + fname
        val f = File(fullName)
        return (f.exists())
    }

    /**
     * Leaves books unchanged when the file is missing, cannot be read or parsed, or holds an empty
     * array, so a bad cache does not wipe a list filled earlier.
     */
    private fun loadBooksFromCache(cont: Context){
        val jsonString = readCacheFile(cont, "CACHE_all_main_books.json")
        if(jsonString == null){
            Log.d("onlinelib_new", "Can't read cache file for books")
            return
        }
        val gson = Gson()
        val listType =
            object : TypeToken<Array<OnlineLibraryBookModel?>?>() {}.type
        // A file that is not a JSON array of books (cut short, or holding "null") counts as no
        // cache, as one that can't be read does.
        val bookModels: Array<OnlineLibraryBookModel>? =
            try { gson.fromJson(jsonString, listType) } catch (e: JsonParseException) { null }
        if (!bookModels.isNullOrEmpty()) {
            books.clear()
            for (bookModel in bookModels) {
                // Here the id comes from the bookDocumentId field stored in the JSON, while a
                // Firestore load takes it from the document id instead.
                val selectedBook = bookModel.convertToBookCardData(bookModel.bookDocumentId)
                books.add(selectedBook)
            }
        }
    }

    /**
     * Follows the same rules as loadBooksFromCache: collections is cleared and refilled only when
     * the file parses to a non-empty array.
     */
    private fun loadCollectionsFromCache(cont:Context){
        val jsonString = readCacheFile(cont, "CACHE_all_main_collections.json")
        if(jsonString == null){
            Log.d("onlinelib_new", "Can't read cache file for collections")
            return
        }
        val gson = Gson()
        val listType =
            object : TypeToken<Array<OnlineLibraryCollectionModel?>?>() {}.type
        val collectionModels: Array<OnlineLibraryCollectionModel>? =
            try { gson.fromJson(jsonString, listType) } catch (e: JsonParseException) { null }
        if (!collectionModels.isNullOrEmpty()) {
            collections.clear()
            for (collectionModel in collectionModels) {
                val collection = collectionModel.convertToCollectionCardData(collectionModel.collectionDocumentID)
                collections.add(collection)
            }
        }
    }

    /**
     * Returns null when the file is missing or a read throws, because res is set only after the
     * whole file has been read. readLine drops line breaks, but Gson.toJson writes compact JSON
     * without them, so joining the lines loses nothing.
     */
    private fun readCacheFile(cont:Context, fileName:String) : String?{
        if(!cacheFileExists(cont, fileName)) return null
        var fis: FileInputStream? = null
        var res: String? = null
        try {
            fis = cont.openFileInput(fileName)
            val isr = InputStreamReader(fis)
            val bufferedReader = BufferedReader(isr)
            val sb = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line)
            }
            res = sb.toString()

        } catch (e: FileNotFoundException) {

        } catch (e: IOException) {

        } finally {
            fis?.close()
        }
        return res
    }

    /**
     * Runs the Firestore read on GlobalScope with Dispatchers.IO, so it is not tied to any screen,
     * and it calls onSuccess or onError on an IO thread. The single async is awaited through
     * coroutineScope, so loaded is a list holding one Boolean.
     */
    private fun fetchAndStoreBooks(cont:Context, version:Int, onSuccess:() -> Unit, onError:() -> Unit){
        val scope = GlobalScope
        scope.launch(Dispatchers.IO) {
            try {
                val loaded = coroutineScope {
                    listOf(
                        async { loadBooksFromFirestore() },
                    ).awaitAll()
                }
                // loadBooksFromFirestore catches its own exceptions and returns false; the new
                // version is stored only after a read that succeeded, so a failed one is retried
                // on the next start.
                if (loaded.all { it }) {
                    ContentUtils.putIntPref(cont, "sharedPrefs", "online_lib_version_books", version)
                    onSuccess()
                } else {
                    onError()
                }
            } catch (e: Throwable) {
                onError()
            }
        }
    }

    /**
     * Mirrors fetchAndStoreBooks with the collections loader and preference key.
     */
    private fun fetchAndStoreCollections(cont:Context, version:Int, onSuccess:()->Unit, onError:()->Unit){
        val scope = GlobalScope
        scope.launch(Dispatchers.IO) {
            try {
                val loaded = coroutineScope {
                    listOf(
                        async{
                            loadCollectionsFromFirestore()
                        },
                    ).awaitAll()
                }
                // As for books, a failed read reports an error and leaves the stored version.
                if (loaded.all { it }) {
                    ContentUtils.putIntPref(cont, "sharedPrefs", "online_lib_version_collections", version)
                    onSuccess()
                } else {
                    onError()
                }
            } catch (e: Throwable) {
                onError()
            }
        }
    }

    /**
     * Turns each list entry back into an OnlineLibraryBookModel and writes the array as JSON. An
     * empty list writes nothing, which keeps any earlier cache file. tags takes the code of the
     * first element of items cast to OnlineLibrary2.Category, or ALL's code when items is empty,
     * and rank is written as a string.
     */
    private fun saveBooksToCache(cont:Context){
        if(books.isEmpty()) return
        val bookModels = mutableListOf<OnlineLibraryBookModel>()
        books.forEach { it ->
            val tags = if(it.items.isNotEmpty()) (it.items[0] as OnlineLibrary2.Category).code else OnlineLibrary2.Category.ALL.code
            val model = OnlineLibraryBookModel(
                it.title, it.footer, it.language, it.author, tags, it.hint, it.note, it.hidden, it.locked, it.pinned, it.priority, it.label, it.badge, it.caption, it.wordCount, it.rank.toString(), it.subtitle, it.thumbnailUrl, it.visible, it.addedAt, it.preview
            )
            bookModels.add(model)
        }
        val gson = Gson()
        val json = gson.toJson(bookModels)
        val result = writeCacheFile(cont, json, "CACHE_all_main_books.json")
        Log.d("onlinelib_new", "Books cache successful: $result")
    }

    /**
     * Follows the same empty-list rule as saveBooksToCache. dateCreated is wrapped in a Firebase
     * Timestamp and totalBooks is written as a string, matching the model's constructor.
     */
    fun saveCollectionsToCache(context:Context){
        if(collections.isEmpty()) return
        val collectionModels = mutableListOf<OnlineLibraryCollectionModel>()
        collections.forEach {it ->
            val model = OnlineLibraryCollectionModel(
                it.language, it.nameSl, it.name, Timestamp(it.dateCreated), it.coverName, it.completed, it.version, it.totalBooks.toString(), it.title, it.bookIds, it.description, it.nameEn, it.active
            )
            collectionModels.add(model)
        }
        val gson = Gson()
        val json = gson.toJson(collectionModels)
        val result = writeCacheFile(context, json, "CACHE_all_main_collections.json")
        Log.d("onlinelib_new", "Collections cache successful: $result")
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name. The Boolean result is only logged by
     * the callers.
     */
    private fun writeCacheFile(cont:Context, jsonString:String, fname:String) : Boolean{
        var res = true
        try {
            val fos: FileOutputStream = cont.openFileOutput(fname, Context.MODE_PRIVATE)
            fos.write(jsonString.toByteArray())
            fos.close()

        } catch (e: IOException) {
            res = false
        }catch (e: ConcurrentModificationException){
            res = false
        }
        return res
    }

    /**
     * Calls onSuccess from both listeners, so initialize always goes on to the syncs. After a
     * failure the callback gets the current metadata, and each version comparison then uses that
     * value.
     */
    private fun fetchMetadata(onSuccess: (OnlineLibraryMetadataModel) -> Unit){
        val db = FirebaseFirestore.getInstance()
        db
            .collection("library")
            .document("metadata")
            .get(databaseSource)
            .addOnSuccessListener {
                val model = it.toObject(OnlineLibraryMetadataModel::class.java)
                if(model != null){
                    metadata = model
                }
                onSuccess(metadata)
            }
            .addOnFailureListener {
                onSuccess(metadata)
                Log.d("onlinelib_new", "Failed to retrieve library metadata: " + it.message)
            }
    }

    /**
     * books is cleared only after the query returns, so a get that throws leaves the existing list
     * in place. A document that toObject cannot map is skipped. Any Exception gives false, which
     * fetchAndStoreBooks turns into onError.
     */
    private suspend fun loadBooksFromFirestore() : Boolean{
        try {
            val db = FirebaseFirestore.getInstance()
            val myCodeReference = db.collection("library").document("books").collection("main_books")
            val snapshot = myCodeReference.get(databaseSource).await()

            books.clear()
            Log.d("onlinelib_new", "Read count: ${snapshot.documents.size}")
            snapshot.documents.forEach {
                val model = it.toObject(OnlineLibraryBookModel::class.java)
                if (model != null) {
                    val selectedBook = model.convertToBookCardData(it.id)
                    books.add(selectedBook)
                }
            }
            Log.d("onlinelib_new", "Fetch main books complete. Count: ${books.size}")
            return true

        }catch (ex:Exception){
            Log.d("onlinelib_new", ex.stackTrace.toString())
        }
        return false
    }

    /**
     * Shuffles a fresh filtered copy, so the catalogue order is untouched, and takes up to count
     * visible books. It skips books the selected user owns by title and, when a context is given,
     * books whose cover is neither saved nor referenced. Example: count 3 and ten candidates, two
     * of them owned, gives the first three eligible books in shuffled order; fewer come back if
     * too few qualify.
     */
    fun getRandomPublishedBooks(cont:Context?, count:Int, langTag:String): ArrayList<BookListItem> {
        val lst = getPublishedBooksByLang(langTag)
        Collections.shuffle(lst)
        val result = arrayListOf<BookListItem>()
        loop@for(i in lst){
            var coverAvailable = true
            // A null context skips the cover check, so every book counts as having a cover.
            if (cont != null && !CoverCache.instance.isFileSaved(cont, i.subtitle)) {
                val hasReference = CoverCache.instance.hasCoverReference(i.subtitle)
                // Without any known cover references every cover counts as available
                if (CoverCache.instance.coverReferences.isNotEmpty()) coverAvailable = hasReference
            }
            // A null selectedUser makes the ownership test false, so no book is skipped as owned.
            val user = SessionState.instance.selectedUser
            if(user?.hasBookTitled(i.title) == true || !coverAvailable) continue
            if(i.visible){
                result.add(i)
                if(result.size >= count) break@loop
            }
        }
        return result
    }

    /**
     * Mirrors loadBooksFromFirestore, but an exception is swallowed without a log and only shows
     * up as the false result.
     */
    private suspend fun loadCollectionsFromFirestore() : Boolean{
        try {
            val db = FirebaseFirestore.getInstance()
            val myCodeReference = db.collection("library").document("collections").collection("main_collections")
            val snapshot = myCodeReference.get(databaseSource).await()

            collections.clear()
            snapshot.documents.forEach {
                val model = it.toObject(OnlineLibraryCollectionModel::class.java)
                if (model != null) {
                    val collection = model.convertToCollectionCardData(it.id)
                    collections.add(collection)
                }
            }
            Log.d("onlinelib_new", "Fetch main collections complete. Count: ${collections.size}")
            return true

        }catch (ex:Exception){
        }
        return false
    }

    /**
     * Does nothing without both a licenseUser and a selectedUser. Each catalogue entry the user
     * owns, matched by title, is marked expanded and linked to the user's Book whose pageCount
     * equals the entry's rank, or to null when none matches. Every other entry is set to not
     * expanded but keeps its book reference.
     */
    fun updateBookCategories() {
        if (SessionState.instance.licenseUser == null) {
            return
        }

        val currentUser = SessionState.instance.selectedUser ?: return
        val collection = currentUser.books

        for (b in this.books) {
            val title = b.title
            if (currentUser.hasBookTitled(title)) {
                b.expanded = true
                val real = findBookByPageCount(collection, b.rank)
                b.book = real

                continue
            }
            b.expanded = false
        }
    }

    /**
     * A linear scan; when several books share a pageCount, the earliest in the list wins.
     */
    private fun findBookByPageCount(lst: ArrayList<Book>, id: Int): Book? {
        for (b in lst) {
            if (b.pageCount == id) {
                return b
            }
        }
        return null
    }

    /**
     * Works on the list passed in rather than the catalogue, and matches rank against the user's
     * pageCount values instead of titles. It only sets matches: entries that don't match keep
     * their expanded and book values. Example: pageCounts [12, 40] and an entry of rank 40 give
     * expanded true and the book whose pageCount is 40. With no selectedUser the id list is empty
     * and nothing changes.
     */
    fun applyCategories(list: ArrayList<BookListItem>) {
        if (SessionState.instance.licenseUser == null) {
            return
        }
        val currentUser = SessionState.instance.selectedUser
        val collection = currentUser?.books ?: ArrayList()
        val ids = ArrayList<Int>()
        for (b in collection) {
            ids.add(b.pageCount)
        }

        for (b in list) {
            if (ids.contains(b.rank)) {
                b.expanded = true
                val real = findBookByPageCount(collection, b.rank)
                b.book = real

            }
        }
    }

    /**
     * The language is compared against description, and only collections whose active equals true
     * pass; each call returns a new list.
     */
    fun getPublishedCollectionsByLang(langTag:String) : ArrayList<BookCollection>{
        return ArrayList(collections.filter { it.description == langTag && it.active == true })
    }

    /**
     * Uses the entry's footer as the Firestore document id under main_books and reads
     * book_content/book_text with the default source. A null or empty id fails at once without a
     * network call. getString gives null when the field is absent, so a Book with null text is
     * still delivered. rank becomes pageCount, priority becomes level, and subtitle and
     * thumbnailUrl become the small and large cover names.
     */
    fun downloadBookText(applicationContext:Context, book:BookListItem, bookDownloaded:(Book)->Unit, downloadFailed:()->Unit){
        val sourceId = book.footer
        if(sourceId == null || sourceId == ""){
            downloadFailed(); return
        }
        val db = FirebaseFirestore.getInstance()
        db
            .collection("library")
            .document("books")
            .collection("main_books")
            .document(sourceId)
            .collection("book_content")
            .document("book_text")
            .get()
            .addOnSuccessListener {
                val text = it.getString("book_text")
                val newBook = Book(book.title, BookType.IMPORT, book.colorIndex)
                newBook.text = text
                newBook.author = book.author
                newBook.language = Locale(book.language)
                newBook.publisher = book.caption
                newBook.credits = book.hint
                newBook.license = book.label
                newBook.pageCount = book.rank
                newBook.level = book.priority
                newBook.coverSmallName = book.subtitle
                newBook.coverLargeName = book.thumbnailUrl
                newBook.sourceId = book.footer
                bookDownloaded(newBook)
            }
            .addOnFailureListener {
                downloadFailed()
            }
    }

    /**
     * Returns a new list, so callers may shuffle or sort it without changing the catalogue.
     */
    fun getPublishedBooksByLang(langTag:String) : ArrayList<BookListItem>{
        return ArrayList(books.filter { it.language == langTag && it.visible == true })
    }

    /**
     * Returns the first entry whose footer equals docId, or null when there is none.
     */
    fun getBookByDocId(docId:String) : BookListItem?{
        val res = books.filter { it.footer == docId }
        return if(res.isEmpty()) null else res[0]
    }

    /**
     * Finds the first collection whose totalBooks, as a string, equals nid, then keeps the visible
     * catalogue books whose footer is in its bookIds. They come out in catalogue order, not
     * bookIds order, and an empty list is returned when no collection matches.
     */
    fun getBooksInCollection(langTag:String, nid:String) : ArrayList<BookListItem>{
        val collection = collections.firstOrNull { it.totalBooks.toString() == nid } ?: return arrayListOf()
        val collectionBooks = books.filter { collection.bookIds.contains(it.footer) && it.visible }
        return ArrayList(collectionBooks)
    }

    /**
     * An empty langTag is treated as en. For sl, en and es the priority floor is howMany, at least
     * 1; for other languages it is 0, so every locked book passes the floor. Candidates must also
     * be locked, not owned by the selected user, and meet the floor or be pinned when onlyLanguage
     * is false. Example: en, howMany 2, priorities 1, 2 and 5 keep 2 and 5, plus a pinned
     * priority-1 book when onlyLanguage is false. At most three are returned whatever howMany is.
     */
    fun getFeaturedBooks(howMany:Int, langTag:String, onlyLanguage:Boolean): ArrayList<BookListItem>{
        val validLang = if(langTag == "") "en" else langTag
        val minPriority = if(validLang == "sl" || validLang == "en" || validLang== "es") howMany.coerceAtLeast(1) else 0
        val candidates = getPublishedBooksByLang(validLang).filter { it.locked && (it.priority >= minPriority || (it.pinned && !onlyLanguage)) && SessionState.instance.selectedUser?.hasBookTitled(it.title)!=true }

        var result = ArrayList(candidates)
        if (onlyLanguage) {
            result.sortWith(BookListItem.byPosition)
        } else {
            result.sortWith(BookListItem.byPinnedThenPosition)
        }

        if(result.size > 3){
            result = ArrayList(result.subList(0,3))
        }
        return result
    }

    /**
     * Counts a priority above 99 as 0. Example: priorities 3, 150, 7 become 3, 0, 7 and the result
     * is 7. With no visible books in the language the result is 0.
     */
    fun getMaxBookLevel(langTag: String):Int{
        val books = getPublishedBooksByLang(langTag)
        if(books.isEmpty()) return 0
        var max = books[0].priority
        if(max > 99)max = 0
        for(i in 1 until books.size){
            var current = books[i].priority
            if(current > 99)current = 0
            if(max < current){
                max = current
            }
        }
        return max
    }

    /**
     * Returns visible books in langTag that have hidden set, as a new list.
     */
    fun getFreeBooksByLang(langTag: String) : ArrayList<BookListItem>{
        return ArrayList(this.books.filter {
            it.language == langTag && it.hidden && it.visible == true
        })
    }

    /**
     * Both syncs start only inside the metadata callback, because each version check needs the
     * remote versions, and they then run without waiting for each other. initCallback may run on
     * the Firestore listener's thread, when both syncs take the cache path, or on an IO thread
     * after a fetch.
     */
    fun initialize(applicationContext: Context, initCallback:()->Unit){
        var booksSynced = false
        var collectionsSynced = false
        val lock = Any()
        // The two syncs may finish in either order on different threads; each flag is checked by
        // the other callback so initCallback runs once both are done. Both flags are set and read
        // under one lock, so exactly one callback sees the other's flag set.
        fetchMetadata { meta: OnlineLibraryMetadataModel ->
            syncBooksWithVersion(applicationContext, meta) {
                if (synchronized(lock) { booksSynced = true; collectionsSynced }) initCallback()
            }
            syncCollectionsWithVersion(applicationContext, meta) {
                if (synchronized(lock) { collectionsSynced = true; booksSynced }) initCallback()
            }
        }
    }

}

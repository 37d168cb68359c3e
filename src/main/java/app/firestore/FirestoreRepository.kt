/*
 * Reads and writes a reading app's per-account data in Firestore through static companion
 * functions, all under the "license users" collection, where each license user document holds
 * "local users" documents with "books", "finished_books", "reading_sessions" and a single "global
 * settings"/"settings" document beneath them. Suspend functions await each Firestore task and pass
 * results to callbacks on the main dispatcher, while the plain functions attach Task listeners and
 * return at once. A local user is loaded by filling one UserProfile from its subcollections, then
 * setting isModified, which shareBook reads to decide whether to also add a new book in memory.
 * Book documents are keyed by Book.subtitle, which holds the Firestore document id, so saving,
 * rating and deleting need a book whose subtitle came from loading or sharing.
 */
package app.firestore

import android.content.Context
import android.util.Log
import app.model.Book
import app.model.Session
import app.model.SessionState
import app.model.UserProfile
import app.ui.UiUtils
import app.ui.adapters.BookRatingAdapter.BookRating
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date
import si.alvovel.kobi.kobi.data_objects.firestore_db.BookModel
import si.alvovel.kobi.kobi.data_objects.firestore_db.FinishedBookModel
import si.alvovel.kobi.kobi.data_objects.firestore_db.GlobalSettingsModel
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel
import si.alvovel.kobi.kobi.data_objects.firestore_db.LocalUserModel
import si.alvovel.kobi.kobi.data_objects.firestore_db.ReadingSessionModel
import si.alvovel.kobi.kobi.data_objects.firestore_db.RuleModel
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryGeneratedBookModel
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryDecoratorModel
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryElementTranslation
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

abstract class FirestoreRepository {
    companion object {
        /**
         * Finds a license user by the value of its "license user id" field, not by document id;
         * linkEmailToAccount overwrites that field with an email, so after linking the email is
         * what matches here. An empty id goes straight to onError on the main thread. Errors
         * thrown by await are not caught here and reach the caller.
         */
        suspend fun loadLicenseUser(licenseUserDocId : String, onSuccess : (result: LicenseUserModel) -> Unit, onError: () -> Unit){
            if (licenseUserDocId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            val db = FirebaseFirestore.getInstance()
            // A field query can match several documents; only the first one is used.
            val querySnapshot = db.collection("license users").whereEqualTo("license user id", licenseUserDocId).get().await()

            if (!querySnapshot.isEmpty) {
                val licenseUserDoc = querySnapshot.first()
                val licenseUser = licenseUserDoc.toObject(LicenseUserModel::class.java)
                // The document id is not part of the stored fields, so it is copied in by hand;
                // the local-users path below needs it.
                licenseUser.documentId = licenseUserDoc.id
                // Local users live in a subcollection, which the license user query does not
                // return, so they need a second read.
                val localUsersQuerySnapshot = db.collection("license users").document(licenseUser.documentId).collection("local users").get().await()
                if (!localUsersQuerySnapshot.isEmpty) {
                    for (localUsersDoc in localUsersQuerySnapshot.documents) {
                        val docObject = localUsersDoc.toObject(LocalUserModel::class.java)
                        // Documents that fail to map are skipped, so the list can be shorter than
                        // the subcollection.
                        if (docObject != null) {
                            docObject.documentId = localUsersDoc.id
                            // UserProfile is keyed by the local user's document id, which later
                            // per-user paths rely on.
                            licenseUser.localUsers.add(UserProfile(localUsersDoc.id, docObject))
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    onSuccess(licenseUser)
                }
            } else {
                //License not found
                withContext(Dispatchers.Main) {
                    // Reached when no document's "license user id" field equals the given value.
                    onError()
                }
            }
        }

        /**
         * Fetch the license user from firestore, based on provided firestore document id
         * @param licenseUserDocId The firestore document id, associated with the preference's license user document (if any)
         * @param onSuccess A callback to execute if the license user is successfuly fetched from firestore
         * @param onError A callback to execute when fetching fails
         */
        suspend fun fetchLicenseUser(licenseUserDocId: String, onSuccess: (result: LicenseUserModel) -> Unit, onError: () -> Unit) {
            if (licenseUserDocId == "") {
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }

            val db = FirebaseFirestore.getInstance()
            val licenseUserDoc = db.collection("license users")
                .document(licenseUserDocId)
                .get()
                .await()

            // get() on a missing document returns a snapshot rather than failing, so existence
            // must be checked here.
            if (licenseUserDoc.exists()) {
                val licenseUser = licenseUserDoc.toObject(LicenseUserModel::class.java)
                if (licenseUser != null) {
                    licenseUser.documentId = licenseUserDoc.id

                    //Fetch local users files
                    val localUsersFiles = db.collection("license users")
                        .document(licenseUser.documentId)
                        .collection("local users")
                        .get()
                        .await()

                    // An empty subcollection leaves localUsers as the model built it.
                    if (!localUsersFiles.isEmpty) {
                        //Process each one of them individually
                        for (localUserDoc in localUsersFiles.documents) {
                            val localUser = localUserDoc.toObject(LocalUserModel::class.java)
                            if (localUser != null) {
                                localUser.documentId = localUserDoc.id
                                licenseUser.localUsers.add(UserProfile(localUserDoc.id, localUser))
                            }
                        }
                    }

                    withContext(Dispatchers.Main) {
                        onSuccess(licenseUser)
                    }
                }
                else {
                    withContext(Dispatchers.Main) {
                        onError()
                    }
                }
            }
            else {
                withContext(Dispatchers.Main) {
                    onError()
                }
            }
        }

        /**
         * Method for retrieving the data of a local user from firestore database, belonging to the license user
         * @param context the calling context, used to generate the settings rules
         * @param localUser the user profile whose data is loaded
         * @param licenseUserDocId Firestore document id, associated with the preference's license user document (if any)
         * @param onSuccess A callback to execute if the local user data is successfuly fetched from firestore
         * @param onError A callback to execute when fetching fails
         */
        fun loadLocalUsers(context: Context, localUser : UserProfile, licenseUserDocId : String, onSuccess : (result: UserProfile) -> Unit, onError: () -> Unit){
            if (localUser.documentId == "" || licenseUserDocId == ""){
                Log.e("myfirestore", "Error getting local users. License user id: $licenseUserDocId")
                onError()
                return
            }

            // GlobalScope ties the work to no lifecycle, so the callbacks can still run after the
            // calling screen is gone.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // The loaders run one after another in this order; each one writes its own
                    // part of localUser, and an exception from any of them skips the rest and goes
                    // to onError.
                    loadLocalUserMetadata(localUser, licenseUserDocId)
                    loadBooks(localUser, licenseUserDocId)
                    loadFinishedBooks(localUser, licenseUserDocId)
                    loadReadingSessions(localUser, licenseUserDocId)
                    loadGlobalSettings(localUser, licenseUserDocId, context)
                    // Marks the profile as fully loaded; shareBook only adds new books to the
                    // in-memory list when this flag is set.
                    localUser.isModified = true
                    withContext(Dispatchers.Main) {
                        onSuccess(localUser)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        onError()
                    }
                }
            }
        }

        /**
         * Load local user metadata (name, archived flag, buddy index, reading level and reading language) from firestore
         * @param user the current user profile instance, whose data is being fetched; make sure the document id is set
         * @param licenseUserId the user's associated license's document id in firestore
         */
        private suspend fun loadLocalUserMetadata(user : UserProfile, licenseUserId : String){
            if (user.documentId == "" || licenseUserId == ""){
                Log.e("myfirestore", "Error loading local user metadata. Local user id: ${user.documentId} ; license user id: $licenseUserId")
                return
            }
            val db = FirebaseFirestore.getInstance()
            val localUserDoc = db.collection("license users").document(licenseUserId).collection("local users").document(user.documentId).get().await()
            if (localUserDoc.exists()){
                val localUserObject = localUserDoc.toObject(LocalUserModel::class.java)
                if (localUserObject != null) {
                    //Set values based on the object
                    user.name = localUserObject.name
                    user.isArchived = localUserObject.archived
                    user.buddyIndex = localUserObject.buddyIndex
                    user.readingLevel = localUserObject.readingLevel
                    user.readingLanguage = localUserObject.readingLanguage
                }
            }
        }

        /**
         * Writes the email into the license user's "license user id" field, the same field
         * loadLicenseUser queries, along with the current time as the link timestamp. update()
         * fails if the document does not exist, which ends in onError.
         */
        fun linkEmailToAccount(email: String, licenseUserDocId: String, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == "" || email == ""){
                Log.e("myfirestore", "Error linking email to account. Email: $email")
                onError()
                return
            }
            val db = FirebaseFirestore.getInstance()
            val update = hashMapOf<String, Any>(
                "license user id" to email,
                "account_link_timestamp" to Timestamp.now()
            )
            db.collection("license users").document(licenseUserDocId).update(update).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener {
                Log.e("myfirestore", "Error linking email to account")
                onError()
            }
        }

        /**
         * Writes the whole book as a BookModel under the local user's "books" collection, using
         * book.subtitle as the document id. set() replaces any document already stored at that id,
         * so fields not in BookModel are dropped. userId is the license user document id and docId
         * the local user document id.
         */
        suspend fun saveBook(book: Book?, userId: String, docId: String, onSuccess: () -> Unit, onError: () -> Unit){
            if (book == null || userId == "" || docId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            val db = FirebaseFirestore.getInstance()
            val newBook = BookModel()
            newBook.initFromKobiBook(book)
            db.collection("license users").document(userId).collection("local users").document(docId).collection("books").document(book.subtitle).set(newBook).await()
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }

        /**
         * Changes only the "rating" field of the book's document, addressed through book.subtitle.
         * The in-memory book.rating is set only after the write succeeds, so memory and Firestore
         * stay alike when it fails.
         */
        fun updateBookRating(localUser : UserProfile, licenseUserDocId : String, book: Book, rating: BookRating, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == ""){
                Log.e("myfirestore", "Error updating book rating. License user id: $licenseUserDocId ; local user id: ${localUser.documentId}")
                onError()
                return
            }
            val db = FirebaseFirestore.getInstance()
            // The stored value is the lowercased enum constant name, so an option named ABC is
            // saved as "abc" and the same text is assigned to book.rating.
            db.collection("license users").document(licenseUserDocId).collection("local users").document(localUser.documentId).collection("books").document(book.subtitle).update("rating", rating.option.name.lowercase())
                .addOnSuccessListener {
                    book.rating = rating.option.name.lowercase()
                    onSuccess()
                }.addOnFailureListener {
                    Log.e("myfirestore", "Error updating book rating. License user id: $licenseUserDocId ; local user id: ${localUser.documentId}")
                    onError()
                }
        }

        /**
         * Copies a book into a local user's library as a new Firestore document and returns the
         * copy with its new id in subtitle, or null when no license user is in SessionState or the
         * title check finds a match. Errors from the writes are not caught here.
         */
        suspend fun shareBook(book : Book, localUser: UserProfile, checkForExistingTitle : Boolean, restart : Boolean) : Book?{
            val db = FirebaseFirestore.getInstance()
            val user = SessionState.instance.licenseUser ?: return null
            val userId = user.documentId ?: return null

            // The check matches on exact title only, so the same title by another author also
            // blocks sharing.
            if (checkForExistingTitle){
                //Firstly, verify the user doesn't already have this book!
                val existingBookDocs = db.collection("license users").document(userId).collection("local users").document(localUser.documentId).collection("books").whereEqualTo("book title", book.title).get().await()
                if (existingBookDocs.documents.isNotEmpty()) {
                    Log.d("myfirestore", "Can't share. User already has this book")
                    return null
                }
            }
            //Clone the book
            val newBook = book.clone()
            // Restarting makes the copy look unread: 0 pages, 0 progress, not finished, and
            // reading run 1.
            if (restart) {
                newBook.pageProgress = 0
                newBook.readingProgress = 0f
                newBook.isFinished = false
                newBook.readCount = 1
            }

            // Fields are written as an explicit map instead of BookModel; the keys must match what
            // BookModel reads, or loadBooks will not see these values.
            val dataMap = HashMap<String, Any>()
            dataMap["book title"] = newBook.title
            dataMap["book author"] = newBook.author
            dataMap["book publisher"] = newBook.publisher
            dataMap["book publish date"] = newBook.dateAdded
            dataMap["book_iso_language"] = newBook.language.language
            dataMap["book type"] = UiUtils.importTypeToInt(newBook.bookSource)
            dataMap["book color"] = newBook.borderColorIndex
            dataMap["book text"] = newBook.text
            // The created timestamp is the time of sharing, while the last-read time is carried
            // over from the source book.
            dataMap["book created timestamp"] = Timestamp.now()
            dataMap["book last read timestamp"] = newBook.dateModified
            dataMap["book bookmark position"] = if (restart) 0 else newBook.pageProgress
            dataMap["book last page"] = if (restart) 0 else newBook.readingProgress
            dataMap["book finished"] = if (restart) false else newBook.isFinished
            dataMap["book_credits"] = newBook.credits
            dataMap["book_license"] = newBook.license
            dataMap["reading_run"] = if (restart) 1 else newBook.readCount
            // The "nid" key holds the page count.
            dataMap["nid"] = newBook.pageCount
            dataMap["level"] = newBook.level
            dataMap["cover_small_name"] = newBook.coverSmallName
            dataMap["cover_large_name"] = newBook.coverLargeName
            dataMap["link_to_library"] = newBook.libraryLink

            val bookDocRef = db.collection("license users").document(userId)
                .collection("local users").document(localUser.documentId)
                .collection("books").document()
            bookDocRef.set(dataMap).await()

            // From here the clone's subtitle is its document id, which saveBook, updateBookRating
            // and deleteBook use as the key.
            newBook.subtitle = bookDocRef.id

            Log.d("myfirestore", "Book shared")
            // Only a loaded profile gets the book added in memory; a profile not yet loaded will
            // pick it up from Firestore on its next load, and adding it now could leave a partial
            // list.
            if (localUser.isModified){
                Log.d("myfirestore", "User is loaded, add book also in memory")
                localUser.books.add(newBook)
            }
            return newBook
        }

        /**
         * Deletes the book's document, found through book.subtitle, from the local user's "books"
         * collection. Deleting an id with no document still completes without error in Firestore,
         * so onSuccess runs in that case too.
         */
        suspend fun deleteBook(book: Book?, licenseUserId : String, localUserId : String, onSuccess : () -> Unit, onError: () -> Unit){
            if (book == null || licenseUserId == "" || localUserId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserId).collection("local users").document(localUserId).collection("books").document(book.subtitle).delete().await()
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }

        /**
         * Records one finished reading of a book as a new auto-id document in "finished_books" and
         * hands the stored model, with its new id, to onSuccess.
         */
        suspend fun saveFinishedBook(book: Book?, licenseUserId : String, localUserId : String, sessions: ArrayList<Session>, onSuccess : (result: FinishedBookModel) -> Unit, onError: () -> Unit){
            if (book == null || licenseUserId == "" || localUserId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            //Calculate the total reading session duration, and get the session count from the given session object
            var totalDuration = 0
            // Sums the lengths of all given sessions; for sessions of 120 and 300 the total is
            // 420, with a session count of 2. An empty list gives 0 and 0.
            for (session in sessions)
                totalDuration += session.sessionLength
            val finishedDate = Timestamp.now()
            val wordCount = book.wordCount
            // The book's subtitle, its Firestore document id, is stored as the link back to the
            // book.
            val fb = FinishedBookModel(book.subtitle, book.title, finishedDate, book.readCount, sessions.size, totalDuration, wordCount)

            val db = FirebaseFirestore.getInstance()
            val finishedBookDocumentReference = db.collection("license users").document(licenseUserId).collection("local users")
                .document(localUserId).collection("finished_books").add(fb).await()

            // The id is only known after add() returns, so it is set on the model after the write
            // and is not part of the stored fields.
            fb.documentId = finishedBookDocumentReference.id

            withContext(Dispatchers.Main){
                onSuccess(fb)
            }
        }

        /**
         * Adds the session as a new auto-id document in "reading_sessions" and then adds its
         * length to the license user's total reading time.
         */
        suspend fun saveReadingSession(session: Session, licenseUserId : String, localUserId : String, onSuccess : () -> Unit, onError: () -> Unit){
            if (licenseUserId == "" || localUserId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            val sessionModel = ReadingSessionModel()
            sessionModel.initFromSessionObject(session)
            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserId).collection("local users")
                .document(localUserId).collection("reading_sessions").add(sessionModel).await()

            //Also increment the total reading time in seconds
            updateReadingTime(licenseUserId, session.sessionLength.toLong(), {}, {})

            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }

        /**
         * Adds the given seconds to the license user's "reading_time" field. FieldValue.increment
         * is applied by the server, so parallel increments add up instead of overwriting each
         * other.
         */
        private fun updateReadingTime(licenseUserDocId: String, seconds : Long, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == ""){
                val errorMsg = "Error updating last login time. License user doc id is invalid ($licenseUserDocId)"
                Log.e("myfirestore", errorMsg)
                onError()
                return
            }
            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserDocId).update("reading_time", FieldValue.increment(seconds)).addOnSuccessListener {
                Log.d("myfirestore", "Cumulative reading time incremented by $seconds")
                onSuccess()
            }.addOnFailureListener {
                Log.e("myfirestore", "Error incrementing cumulative reading time")
                onError()
            }
        }

        /**
         * Sets "reading_time" back to 0; from then on saveReadingSession increments it again from
         * zero.
         */
        fun resetReadingCounter(licenseUserDocId : String, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == "") {
                Log.e("myfirestore", "Error resetting reading counter. License user id: $licenseUserDocId")
                onError()
                return
            }
            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserDocId).update("reading_time", 0).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener {
                Log.e("myfirestore", "Error resetting reading counter. License user id: $licenseUserDocId")
                onError()
            }
        }

        /**
         * Rebuilds the stored local user document from the profile with set(), replacing every
         * stored field with the values LocalUserModel takes from the profile. A null profile or an
         * empty id goes to onError.
         */
        suspend fun saveLocalUser(localUser: UserProfile?, licenseUserId : String, onSuccess: () -> Unit, onError: () -> Unit){
            if (localUser == null || localUser.documentId == "" || licenseUserId == ""){
                withContext(Dispatchers.Main) {
                    Log.e("myfirestore", "Error saving local user. License user id: $licenseUserId ; local user id: ${localUser?.documentId}")
                    onError()
                }
                return
            }
            val db = FirebaseFirestore.getInstance()
            val savedUser = LocalUserModel()
            savedUser.initFromLocalUser(localUser)
            db.collection("license users").document(licenseUserId).collection("local users").document(localUser.documentId).set(savedUser).await()
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }

        /**
         * Adds a new local user document with an auto id, then creates default global settings for
         * it. onSuccess receives the same profile object, now holding its document id and
         * settings.
         */
        suspend fun createLocalUser(context: Context, localUser: UserProfile?, licenseUserId: String, onSuccess: (result: UserProfile) -> Unit, onError: () -> Unit){
            if (localUser == null || licenseUserId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }

            val userObject = LocalUserModel()
            userObject.initFromLocalUser(localUser)
            val db = FirebaseFirestore.getInstance()
            val localUserDoc = db.collection("license users").document(licenseUserId).collection("local users").add(userObject).await()
            // The id has to be set before saveGlobalSettings, which rejects a profile with an
            // empty documentId.
            localUser.documentId = localUserDoc.id
            //Create global settings document here, for the local user that was just created
            val defaultGlobalSettings = GlobalSettingsModel()
            // saveGlobalSettings runs this callback on Main before returning, so settings are in
            // place when onSuccess runs below; a settings failure is ignored and the profile is
            // still reported as created.
            saveGlobalSettings(context, defaultGlobalSettings, licenseUserId, localUser, { localUser.settings = it as GlobalSettingsModel }, {})
            withContext(Dispatchers.Main) {
                onSuccess(localUser)
            }
        }

        /**
         * Adds the license user as a new auto-id document and writes that id back into the model.
         * licenseUserId is only checked to be non-empty; the document path uses the id from add().
         */
        suspend fun createLicenseUser(licenseUserId: String, licenseUser: LicenseUserModel, onSuccess: (result: LicenseUserModel) -> Unit, onError: () -> Unit){
            if (licenseUserId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            val db = FirebaseFirestore.getInstance()
            val userDocumentRef = db.collection("license users").add(licenseUser).await()
            licenseUser.documentId = userDocumentRef.id
            withContext(Dispatchers.Main) {
                onSuccess(licenseUser)
            }
        }

        /**
         * Replaces the profile's books with those stored in Firestore, converting each BookModel
         * to a Book whose subtitle is the document id.
         */
        private suspend fun loadBooks(user: UserProfile, licenseUserId: String){
            val db = FirebaseFirestore.getInstance()
            if (user.documentId == "" || licenseUserId == ""){
                Log.e("myfirestore", "Error getting books. License user id: $licenseUserId ; local user id: ${user.documentId}")
                return
            }
            val books = db.collection("license users").document(licenseUserId).collection("local users").document(user.documentId).collection("books").get().await()
            // The list is cleared only when at least one document came back, so a user with no
            // stored books keeps whatever books were already in memory.
            if (!books.isEmpty){
                if (books.documents.isNotEmpty()) {
                    user.books.clear()
                    for (bookDoc in books.documents){
                        if (bookDoc.exists()){
                            val bookObject = bookDoc.toObject(BookModel::class.java)
                            // Documents that fail to map are skipped without notice.
                            if (bookObject != null) {
                                user.books.add(bookObject.convertToKobiBook(bookDoc.id))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Load global settings for the user from firebase, and additionally populate them with generated rules.
         * @param user The user, whose global settings are being fetched.
         * @param licenseUserId The user's associated license's document id.
         * @param context The current application context, used to generate app-implemented auto rules that do not get saved to firebase.
         */
        private suspend fun loadGlobalSettings(user : UserProfile, licenseUserId : String, context: Context){
            val db = FirebaseFirestore.getInstance()
            if (user.documentId == "" || licenseUserId == ""){
                Log.e("myfirestore", "Error getting global settings. License user id: $licenseUserId ; local user id: ${user.documentId}")
                return
            }
            val globalDoc = db.collection("license users").document(licenseUserId).collection("local users").document(user.documentId).collection("global settings").document("settings").get().await()

            if (globalDoc.exists()){
                val globalSettings = globalDoc.toObject(GlobalSettingsModel::class.java)
                if (globalSettings != null)
                    user.settings = globalSettings
            }
            else {
                //If global settings don't exist (e.g. new user), initiate default settings
                user.settings = GlobalSettingsModel()
            }

            //Generate default rules
            user.settings.generatedRules.addAll(RuleModel.createDefaultRules(context))
        }

        /**
         * Set the provided global settings as the new global settings for the user (by replacing the existing), and additionally
         * insert the generated rules into them on the client side.
         * @param context The current application context, used to generate app-implemented auto rules that do not get saved to firebase.
         * @param settings The new settings being saved to firestore, for the user with corresponding license and local user id's
         * @param licenseUserId The user's associated license's document id.
         * @param localUser local user profile whose global settings are saved
         * @param onSuccess a callback to successful completion of settings saving
         * @param onError a callback to error completion of settings saving
         */
        suspend fun saveGlobalSettings(context: Context, settings: GlobalSettingsModel?, licenseUserId : String, localUser : UserProfile?, onSuccess: (result: GlobalSettingsModel) -> Unit, onError: () -> Unit){
            // A missing settings object, an empty license id, or a profile without a document id
            // all go to onError without writing.
            if (settings == null || licenseUserId == "" || localUser == null || localUser.documentId == ""){
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }

            val db = FirebaseFirestore.getInstance()
            //Save to firestore
            db.collection("license users").document(licenseUserId).collection("local users").document(localUser.documentId).collection("global settings").document("settings").set(settings).await()
            //Callback invoked on main thread, where the generated settings (auto rules etc.) are
            //inserted on the client side, so that the screens reading them see no half-filled list
            withContext(Dispatchers.Main) {
                settings.insertGeneratedRules(context)
                onSuccess(settings)
            }
        }

        /**
         * Updates the app language for the license user.
         */
        fun updateAppLanguage(licenseUserDocId: String, newLanguage: String, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == "" || newLanguage == "") {
                Log.e("myfirestore", "Error updating app language")
                onError()
                return
            }
            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserDocId).update("language", newLanguage).addOnSuccessListener {
                Log.d("myfirestore", "App language updated")
                onSuccess()
            }.addOnFailureListener {
                Log.e("myfirestore", "Error updating app language")
                onError()
            }
        }

        /**
         * Sets "promo_code"; unlike the id, an empty promo code is accepted and written.
         */
        fun updatePromoCode(promoCode: String, licenseUserDocId: String, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == "") {
                Log.e("myfirestore", "Error updating promo code. License user id: $licenseUserDocId")
                onError()
                return
            }
            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserDocId).update("promo_code", promoCode).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener {
                Log.e("myfirestore", "Error updating promo code. License user id: $licenseUserDocId")
                onError()
            }
        }

        /**
         * Writes the billing status, and the purchase date when given, to the license user
         * document. An empty status is stored as "FREE"; with a null date the map holds only
         * billing_status.
         */
        fun updateBillingStatus(status: String, purchaseDate : Timestamp?, licenseUserDocId: String, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == "") {
                val errorMsg = "Error updating billing status. License user doc id is invalid ($licenseUserDocId)"
                Log.e("myfirestore", errorMsg)
                onError()
                return
            }
            val newInfo = if (status == "") "FREE" else status
            val dataMap = HashMap<String, Any>()
            dataMap["billing_status"] = newInfo
            if (purchaseDate != null)
                dataMap["purchase_date"] = purchaseDate
            // Only statuses containing "product", or that one subscription id, with a known
            // purchase date can grant unlimited minutes.
            if ((status.contains("product") || status == "kobi.subscription.year.2") && purchaseDate != null) {

                // 22.2.2022
                val startDate =
                    Date.from(LocalDate.of(2022, 2, 22)
                        .atStartOfDay()
                        .toInstant(ZoneOffset.UTC))

                //Purchases made after the start date also get unlimited standard reading minutes (9999)
                if (purchaseDate.toDate().after(startDate)){
                    // The in-memory license user is changed at once, before the write and whatever
                    // its result, so the app sees 9999 even if the update fails.
                    val userToUpdate = SessionState.instance.licenseUser
                    if (userToUpdate != null) {
                        userToUpdate.standardReadingMins = 9999
                    }

                    dataMap["standard_reading_mins"] = 9999
                }
            }

            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserDocId).update(dataMap).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener {
                Log.e("myfirestore", "Failed to update billing status")
                onError()
            }
        }

        /**
         * Sets "last_login" to the device's current time through Timestamp.now().
         */
        fun updateLastLogin(licenseUserDocId: String, onSuccess: () -> Unit, onError: () -> Unit){
            if (licenseUserDocId == ""){
                Log.e("myfirestore", "Error updating last login time. License user doc id is invalid ($licenseUserDocId)")
                onError()
                return
            }
            val db = FirebaseFirestore.getInstance()
            db.collection("license users").document(licenseUserDocId).update("last_login", Timestamp.now()).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener {
                Log.e("myfirestore", "Error updating last login time.")
                onError()
            }
        }

        /**
         * Loads the local user's finished-book records into pendingSessions. As in loadBooks, the
         * list is cleared only when the query returns documents, so an empty result keeps the old
         * entries.
         */
        private suspend fun loadFinishedBooks(user: UserProfile, licenseUserId: String){
            val db = FirebaseFirestore.getInstance()
            if (user.documentId == "" || licenseUserId == ""){
                Log.e("myfirestore", "Error getting finished books. License user id: $licenseUserId ; local user id: ${user.documentId}")
                return
            }
            val books = db.collection("license users").document(licenseUserId).collection("local users").document(user.documentId).collection("finished_books").get().await()
            if (!books.isEmpty){
                if (books.documents.isNotEmpty()) {
                    user.pendingSessions.clear()
                    for (bookDoc in books.documents){
                        if (bookDoc.exists()){
                            val bookObject = bookDoc.toObject(FinishedBookModel::class.java)
                            if (bookObject != null) {
                                user.pendingSessions.add(bookObject)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Loads stored reading sessions and turns each into a Session. The list is cleared only on
         * a non-empty result, and documents that fail to map or convert are skipped.
         */
        private suspend fun loadReadingSessions(user: UserProfile, licenseUserId: String){
            val db = FirebaseFirestore.getInstance()
            if (user.documentId == "" || licenseUserId == ""){
                Log.e("myfirestore", "Error getting reading sessions. License user id: $licenseUserId ; local user id: ${user.documentId}")
                return
            }
            val readingSessions = db.collection("license users").document(licenseUserId).collection("local users").document(user.documentId).collection("reading_sessions").get().await()
            if (!readingSessions.isEmpty){
                if (readingSessions.documents.isNotEmpty()) {
                    user.sessions.clear()
                    for (sessionDoc in readingSessions.documents){
                        if (sessionDoc.exists()){
                            val sessionModel = sessionDoc.toObject(ReadingSessionModel::class.java)
                            val sessionObject = sessionModel?.convertToSessionObject()
                            if (sessionObject != null) {
                                user.sessions.add(sessionObject)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Stores a generated book in the shared "library"/"books"/"generated_books" collection,
         * outside any user's tree, and returns the new auto id. A failed write throws instead of
         * returning null.
         */
        suspend fun saveGeneratedBook(bookModel: OnlineLibraryGeneratedBookModel): String?{
            val db = FirebaseFirestore.getInstance()
            val ref = db.collection("library").document("books").collection("generated_books").document()
            ref.set(bookModel).await()
            Log.d("myfirestore", "Generated book written to doc: $ref")
            return ref.id
        }

        /**
         * Returns every story element marked enabled, each filled with all documents from its
         * "translations" subcollection. No enabled elements gives an empty list.
         */
        suspend fun loadStoryDecorators() : ArrayList<StoryDecoratorModel>{
            val db = FirebaseFirestore.getInstance()
            val result = ArrayList<StoryDecoratorModel>()
            val querySnapshot = db.collection("features").document("kobi_ai").collection("story_elements").whereEqualTo("enabled", true).get().await()

            if (querySnapshot.isEmpty)
                return result

            //Iterate through each decorator found
            for (decor in querySnapshot.documents){
                //Take the object, which holds main info, like name and icon
                val decoratorModel = decor.toObject(StoryDecoratorModel::class.java)
                if (decoratorModel != null) {
                    decoratorModel.documentId = decor.id

                    //Populate with languages/translations
                    val langQuerySnapshots = db.collection("features").document("kobi_ai").collection("story_elements").document(decor.id).collection("translations").get().await()
                    // One more read per element, awaited one after another, so load time grows
                    // with the number of enabled elements.
                    for (lang in langQuerySnapshots){
                        val langTranslationModel = lang.toObject(StoryElementTranslation::class.java)
                        // Translations are appended to whatever list the mapped model starts with.
                        decoratorModel.translations.add(langTranslationModel)
                    }

                    //Add a fully populated story decorator to the resulting list
                    result.add(decoratorModel)
                }
            }

            return result
        }

        /**
         * The same tag text the other functions pass to Log as a literal.
         */
        private const val TAG = "myfirestore"

        private class CumulativeReadingTimeLogged(
            private val increment: Long,
            private val onDone: () -> Unit
        ) {
            fun onResult(v: Void?) {
                Log.d(TAG, "Cumulative reading time incremented by $increment")
                onDone()
            }
        }

        private class ReadingCounterResetLogged(private val onDone: () -> Unit) {
            fun onResult(v: Void?) {
                Log.d(TAG, "Cumulative reading counter reset successfully")
                onDone()
            }
        }

        private class RemoveBookSucceeded(private val onSuccess: () -> Unit) {
            fun invokeOn() {
                Log.d(TAG, "Book removed")
                onSuccess()
            }
        }

        private class RemoveBookFailed(private val onFailure: () -> Unit) {
            fun invokeOn() {
                Log.e(TAG, "Error while removing book")
                onFailure()
            }
        }

        private class EmailLinkedLogged(private val onDone: () -> Unit) {
            fun onResult(v: Void?) {
                Log.d(TAG, "Email account linked to license user")
                onDone()
            }
        }

        private class LicenseUserFetchSucceeded(
            private val onSuccess: (LicenseUserModel) -> Unit,
            private val model: LicenseUserModel
        ) {
            fun invokeOn() {
                Log.d(TAG, "License user fetched")
                onSuccess(model)
            }
        }

        private class LicenseUserFetchFailed(private val onFailure: () -> Unit) {
            fun invokeOn() {
                Log.d(TAG, "Error fetching license user")
                onFailure()
            }
        }

        private class LicenseUserFetchFailedLogged(private val onFailure: () -> Unit) {
            fun invokeOn() {
                Log.e(TAG, "Error fetching license user")
                onFailure()
            }
        }

        /**
         * Fills the profile like loadLocalUsers, but runs the five loaders at once inside the
         * caller's coroutine instead of on a GlobalScope launch. Finishing order is not fixed, so
         * no loader may depend on another's result. On success isModified is set and onSuccess
         * runs on Main.
         */
        suspend fun loadLocalUserConcurrently(
            context: Context,
            user: UserProfile,
            licenseUserId: String,
            onSuccess: (UserProfile) -> Unit,
            onFailure: () -> Unit
        ) {
            try {
                // Load all parts of the user's data concurrently
                coroutineScope {
                    val jobs = listOf(
                        async { loadLocalUserMetadata(user, licenseUserId) },
                        async { loadGlobalSettings(user, licenseUserId, context) },
                        async { loadBooks(user, licenseUserId) },
                        async { loadFinishedBooks(user, licenseUserId) },
                        async { loadReadingSessions(user, licenseUserId) }
                    )
                    jobs.awaitAll()
                }
                // Set only after all five loaders have finished, so shareBook never sees a
                // half-loaded profile as loaded.
                user.isModified = true
                withContext(Dispatchers.Main) {
                    onSuccess(user)
                }
            } catch (e: Throwable) {
                Log.e(TAG, "Error: ${e.localizedMessage}")
                withContext(Dispatchers.Main) {
                    onFailure()
                }
            }
        }
    }
}

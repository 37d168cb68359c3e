package app.firestore

import android.util.Log
import app.model.Book
import app.model.UserProfile
import app.ui.adapters.BookRatingAdapter.BookRating
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Update book rating in Firestore.
 * Syncs rating to general library if the book has a sourceId.
 * Book object gets mutated.
 *
 * @param book book model
 * @param bookRating adapter rating object
 * @param onSuccess called on final success
 */
class BookRatingUpdater(
    private val book: Book,
    private val bookRating: BookRating,
    private val firestore: FirebaseFirestore,
    private val onSuccess: () -> Unit,
    private val licenseUserDocId: String,
    private val localUser: UserProfile,
    private val onError: () -> Unit) : (Void?) -> Unit {

    /**
     * Firestore success listeners pass a Void result, so this just forwards to onSuccess.
     */
    override fun invoke(p1: Void?) {
        onSuccess(p1)
    }

    /**
     * The local book is mutated before any library write, so it keeps the new rating even if that
     * write fails.
     */
    fun onSuccess(result: Void?) {
        // Book rating
        book.rating = bookRating.option.name.lowercase()

        // Library
        val sourceId = book.sourceId
        // Both null and an empty sourceId mean no library link, so success is reported at once
        // without a second write.
        if (sourceId != null && sourceId != "") {
            firestore
                .collection("library")
                .document("books")
                .collection("generated_books")
                .document(sourceId)
                .update("rating", bookRating.option.name.lowercase())
                .addOnSuccessListener(OnSuccessListener(BookRatingLibraryLinkUpdated(
                    onSuccess
                ))).addOnFailureListener {
                    // Both user ids are logged to trace which account's library write failed;
                    // onError runs instead of onSuccess.
                    Log.e("myfirestore", "Error updating book rating - with library link. License user id: ${licenseUserDocId} ; local user id: ${localUser.documentId}")
                    onError.invoke()
                }
        } else {
            Log.d("myfirestore", "Book rating updated")
            onSuccess.invoke()
        }
    }




}

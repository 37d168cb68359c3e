/*
 * Handles success of BookRatingUpdater's library rating update: it logs, then calls the callback,
 * which is that updater's onSuccess.
 */
package app.firestore

import android.util.Log

class BookRatingLibraryLinkUpdated(private val callback:() -> Unit) : (Void?) -> Unit {

    override fun invoke(p1: Void?) {
        onSuccess(p1)
    }

    fun onSuccess(result: Void?) {
        Log.d("myfirestore", "Book rating updated - with library link")
        callback()
    }

}

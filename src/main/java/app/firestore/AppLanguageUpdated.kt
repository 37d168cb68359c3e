/*
 * Success handler whose invoke forwards to onSuccess, which only logs; the Void result is never
 * read.
 */
package app.firestore

import android.util.Log

object AppLanguageUpdated : (Void?) -> Unit {
    override fun invoke(p1: Void?) {
        onSuccess(p1)
    }

    fun onSuccess(result: Void?) {
        Log.d("myfirestore", "App language updated")
    }
}

/*
 * Success handler for a promo code update: invoke forwards to onSuccess, which logs and then runs
 * the callback.
 */
package app.firestore

import android.util.Log

class PromoCodeUpdated(private val callback:() -> Unit) : (Void?) -> Unit {

    override fun invoke(p1: Void?) {
        onSuccess(p1)
    }

    fun onSuccess(result: Void?) {
        Log.d("myfirestore", "Promo code updated successfully")
        callback()
    }
}

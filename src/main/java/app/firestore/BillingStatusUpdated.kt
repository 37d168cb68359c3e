/*
 * Success handler: invoke forwards to onSuccess, which logs a debug message and then runs the
 * given callback.
 */
package app.firestore

import android.util.Log

class BillingStatusUpdated(private val callback:() -> Unit) : (Void?) -> Unit {
    override fun invoke(p1: Void?) {
        onSuccess(p1)
    }

    fun onSuccess(p0: Void?) {
        Log.d("myfirestore", "Billings status updated")
        callback()
    }
}

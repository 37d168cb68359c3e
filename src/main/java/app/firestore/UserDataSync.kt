/*
 * Logs session stats through the analytics tracker, then calls onDone on the same thread right
 * after.
 */
package app.firestore

import android.content.Context

/**
 * Brings the analytics profile in line with the child just loaded (its reading over the last 7
 * days), then goes on.
 */
object UserDataSync {
    fun syncUserData(context: Context, onDone: () -> Unit) {
        AnalyticsTracker.tracker.logSessionStats(context)
        onDone()
    }
}

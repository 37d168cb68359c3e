package app.firestore

import android.content.Context
import android.util.Log
import app.model.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel

class FirestoreRepository {
    companion object {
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

        /**
         * Carries the fetched model so the success callback can be deferred and run later with it.
         */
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

        /**
         * Same as LicenseUserFetchFailed but logs at error level rather than debug.
         */
        private class LicenseUserFetchFailedLogged(private val onFailure: () -> Unit) {
            fun invokeOn() {
                Log.e(TAG, "Error fetching license user")
                onFailure()
            }
        }

        suspend fun createLocalUser(
            context: Context,
            user: UserProfile,
            uid: String,
            onSuccess: (UserProfile) -> Unit,
            onFailure: () -> Unit
        ) {
            try {
                // Load all parts of the user's data concurrently
                coroutineScope {
                    // All five loads mutate the same user object concurrently; each one must touch
                    // only its own part of it, or the writes can race.
                    val jobs = listOf(
                        async { loadLocalUserMetadataStatic(user, uid) },
                        async { loadGlobalSettingsStatic(user, uid, context) },
                        async { loadBooksStatic(user, uid) },
                        async { loadFinishedBooksStatic(user, uid) },
                        async { loadReadingSessionsStatic(user, uid) }
                    )
                    // If any load throws, coroutineScope cancels the remaining loads and rethrows,
                    // so onSuccess is never called with a partly loaded user.
                    jobs.awaitAll()
                }
                // Set only after every load has finished, so a failed load never leaves the user
                // flagged as modified.
                user.isModified = true
                // Callbacks are switched to the main thread so callers can update UI from them
                // directly.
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

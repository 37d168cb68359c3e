/*
 * Implementers get the scope as an argument, so coroutines they launch belong to the caller's
 * scope.
 */
package app.firestore

import kotlinx.coroutines.CoroutineScope

/** A Firestore result step that runs in the caller's coroutine scope. */
interface CoroutineRunner {
    suspend fun runSuspend(scope: CoroutineScope)
}

/*
 * Runs the given BookReaderActivity's loadBook as a suspending extension on a CoroutineScope.
 */
package si.alvovel.kobi.kobi.activities

import kotlinx.coroutines.CoroutineScope

internal class LoadBookCoroutine(private val activity: BookReaderActivity) {
    suspend fun CoroutineScope.runWith() {
          activity.loadBook()
    }
}

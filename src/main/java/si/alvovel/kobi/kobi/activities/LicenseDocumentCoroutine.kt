/*
 * Saves the session's selected user through FirestoreRepository under the license user's document
 * id, with callbacks that ignore success and failure.
 */
package si.alvovel.kobi.kobi.activities

import app.firestore.FirestoreRepository
import app.model.SessionState
import kotlinx.coroutines.CoroutineScope

internal object LicenseDocumentCoroutine {
    suspend fun CoroutineScope.runWith() {
        val sessionState = SessionState.instance

        // Without a license user the id falls back to an empty string, and the save still runs.
        val licenseDocumentId = sessionState.licenseUser?.documentId ?: ""
        val selectedUser = sessionState.selectedUser
        FirestoreRepository.saveLocalUser(selectedUser, licenseDocumentId, NoOpActionDA, NoOpActionDB)
    }
}

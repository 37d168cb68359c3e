/*
 * A callback that queues a finished book as a pending session on the session's selected user.
 */
package si.alvovel.kobi.kobi.activities

import app.model.SessionState
import si.alvovel.kobi.kobi.data_objects.firestore_db.FinishedBookModel

internal object AddFinishedBookAction : (FinishedBookModel) -> Unit {
    override fun invoke(it: FinishedBookModel) {
        // With no selected user or null pendingSessions, the safe calls skip the add and the book
        // is dropped.
        val selectedUser = SessionState.instance.selectedUser
        selectedUser?.pendingSessions?.add(it)

    }
}

package si.alvovel.kobi.kobi.data_objects.firestore_db

import androidx.annotation.Keep
import app.model.UserProfile
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * The LocalUserModel represents a single local user document stored in the Firestore database.
 *
 * @property archived True if local user is no longer active
 * @property name User name in UTF-8 encoding
 * @property buddyIndex Buddy animal index
 * @property documentId Firestore generated UID
 * @property readingLevel Current reading level
 * @property readingLanguage Display language preference on the reading device
 */
@Keep
data class LocalUserModel(
    @get:PropertyName("archived")
    @set:PropertyName("archived")
    var archived: Boolean = false,

    @get:PropertyName("local user name")
    @set:PropertyName("local user name")
    var name: String = "",

    @get:PropertyName("buddy_index")
    @set:PropertyName("buddy_index")
    var buddyIndex: Int = -1,

    @get:PropertyName("reading_level")
    @set:PropertyName("reading_level")
    var readingLevel: Int = 1,

    @get:PropertyName("reading_language")
    @set:PropertyName("reading_language")
    var readingLanguage: String = "",

    @get:Exclude
    @set:Exclude
    var documentId: String = ""
) {

    // Copy data from the provided local user
    fun initFromLocalUser(localUser: UserProfile) {
        // documentId is left unchanged, so the Firestore ID of this document is kept. Every other
        // stored field is overwritten from the profile, including archived, so copying from an
        // archived profile archives this user.
        archived = localUser.isArchived
        name = localUser.name
        buddyIndex = localUser.buddyIndex
        readingLevel = localUser.readingLevel
        readingLanguage = localUser.readingLanguage
    }
}

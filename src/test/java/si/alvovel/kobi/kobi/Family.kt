/*
 * Creates a signed-in family for tests: a Firebase Auth user, a licence record written through
 * FirestoreRepository and, optionally, one child. Each Firestore write runs on Dispatchers.IO and
 * reports back through its success callback into a local variable, which AppRun.waitUntil polls.
 * check turns a timeout into an IllegalStateException with the given message.
 */
package si.alvovel.kobi.kobi

import app.firestore.FirestoreRepository
import app.model.UserProfile
import app.ui.ContentUtils
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.robolectric.RuntimeEnvironment
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel

/** Test helper: a signed-in family as sign-up leaves it, stored through the app's own Firestore code. */
object Family {
    @JvmStatic
    fun signUp(email: String, password: String, childName: String, buddyIndex: Int): LicenseUserModel {
        val context = RuntimeEnvironment.getApplication()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        AppRun.waitUntil({ FirebaseAuth.getInstance().currentUser != null }, 5000)
        val licence = LicenseUserModel()
        licence.userId = email
        licence.language = "en"
        licence.dateCreated = Timestamp.now()
        licence.lastLogin = Timestamp.now()
        // Tests read this value back as the tester screen's starting allowance of 30.
        licence.standardReadingMins = 30
        var stored: LicenseUserModel? = null
        GlobalScope.launch(Dispatchers.IO) {
            FirestoreRepository.createLicenseUser(FirebaseAuth.getInstance().currentUser!!.uid, licence, { stored = it }, {})
        }
        check(AppRun.waitUntil({ stored != null }, 5000)) { "licence not stored" }
        // An empty childName leaves the family without children. addChild files the child under
        // licence.documentId, so it runs only after the licence store has called back.
        if (childName.isNotEmpty()) addChild(licence, childName, buddyIndex)
        ContentUtils.putBooleanPref(context, "sharedPrefs", "firstLaunch", false)
        return licence
    }

    @JvmStatic
    fun addChild(licence: LicenseUserModel, name: String, buddyIndex: Int): UserProfile {
        val child = UserProfile("", name, ArrayList<Any>(), buddyIndex)
        child.readingLanguage = "en"
        var added: UserProfile? = null
        GlobalScope.launch(Dispatchers.IO) {
            FirestoreRepository.createLocalUser(RuntimeEnvironment.getApplication(), child, licence.documentId, { added = it }, {})
        }
        check(AppRun.waitUntil({ added != null }, 5000)) { "child not stored" }
        return child
    }
}

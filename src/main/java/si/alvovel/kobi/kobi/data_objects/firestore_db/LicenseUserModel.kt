/*
 * Maps a license user's Firestore document to an object, storing each constructor property under
 * the field name given by PropertyName. documentId, localUsers and selectedUser are excluded, so
 * app code must fill them in. purchaseDate is written, but its setter is excluded, so it stays
 * null when a document is read. Reading time grows through addCumulativeReadingTime and is checked
 * against the user's minute allowance by hasAvailableReadingMinutesLeft. checkReadingTimeCounter
 * logs that time and resets it once a new week has begun since lastLogin.
 */
package si.alvovel.kobi.kobi.data_objects.firestore_db

import android.content.Context
import androidx.annotation.Keep
import app.firestore.AnalyticsTracker
import app.firestore.FirestoreRepository
import app.model.GlobalVars
import app.model.UserProfile
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import java.util.Calendar
import java.util.Date

/**
 * The LicenseUserModel represents a user document stored in the Firestore database.
 *
 * @property documentId Firestore generated UID
 * @property language Preferred language display code
 * @property selectedUser Currently selected local user
 * @property localUsers List of all created local users
 */
@Keep
data class LicenseUserModel(

    @get:PropertyName("billing_status")
    @set:PropertyName("billing_status")
    var billingStatus: String = "FREE",

    @get:PropertyName("bonus_reading_mins")
    @set:PropertyName("bonus_reading_mins")
    var bonusReadingMins: Int = 0,

    @get:PropertyName("creation_timestamp")
    @set:PropertyName("creation_timestamp")
    var dateCreated: Timestamp = Timestamp.now(),

    @get:PropertyName("language")
    @set:PropertyName("language")
    var language: String = "en",

    @get:PropertyName("last_login")
    @set:PropertyName("last_login")
    var lastLogin: Timestamp = Timestamp.now(),

    @get:PropertyName("license user id")
    @set:PropertyName("license user id")
    var userId: String = "",

    @get:PropertyName("promo_code")
    @set:PropertyName("promo_code")
    var promoCode: String = "",

    @get:PropertyName("purchase_date")
    @set:Exclude
    var purchaseDate : Timestamp? = null,

    @get:PropertyName("reading_time")
    @set:PropertyName("reading_time")
    var readingTime : Int = 0,

    @get:PropertyName("standard_reading_mins")
    @set:PropertyName("standard_reading_mins")
    var standardReadingMins : Int = 0,

    @get:PropertyName("report_unsubscribed")
    @set:PropertyName("report_unsubscribed")
    var reportUnsubscribed : Boolean = false,

    @get:PropertyName("created_os")
    @set:PropertyName("created_os")
    var createdOS: String = "android",

    ) {

    /**
     * An empty value means the Firestore document is not known, and checkReadingTimeCounter then
     * does nothing.
     */
    @get:Exclude @set:Exclude
    var documentId: String = ""
    @get:Exclude @set:Exclude
    var localUsers = ArrayList<UserProfile>()
    @get:Exclude @set:Exclude
    var selectedUser: UserProfile? = null

    /**
     * hasAvailableReadingMinutesLeft compares readingTime with minutes times 60, so the added
     * amount must be in seconds.
     */
    fun addCumulativeReadingTime(dreadingTime: Int) {
        readingTime = readingTime + dreadingTime
    }

    fun checkReadingTimeCounter(context: Context) = run {
        if(documentId != "") {
            // Go back to the start of the current week (Monday, midnight)
            val readingStartDate: Calendar = Calendar.getInstance()
            // Steps back one day at a time until Monday, then clears the hour, minute and second
            // but not the milliseconds. For example, Wednesday 15:20 becomes Monday 00:00, and on
            // a Monday only the time is cleared.
            while (true) {
                if (readingStartDate.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    readingStartDate.add(Calendar.DAY_OF_WEEK, -1)
                }
                else {
                    readingStartDate.set(Calendar.HOUR_OF_DAY, 0)
                    readingStartDate.set(Calendar.MINUTE, 0)
                    readingStartDate.set(Calendar.SECOND, 0)
                    break
                }
            }
            val finalReadingStartDateWeek = readingStartDate.time

            val firstTime = Date()

            // True only when lastLogin falls before this week's Monday 00:00. For example,
            // lastLogin on Sunday with now on Tuesday triggers the reset. lastLogin is not changed
            // here.
            if (finalReadingStartDateWeek.after(lastLogin.toDate()) && finalReadingStartDateWeek.before(firstTime)) {
                val tracker = AnalyticsTracker.tracker

                // Integer division turns seconds into whole minutes, so 150 is logged as 2.
                tracker.logIntEvent(context, "user_characteristic", "reading_cumulative", readingTime/60)
                tracker.logStringEvent(context, "user_characteristic", "reading_period", Date().toString())

                // The second callback is empty, so readingTime keeps its value if that path is
                // taken.
                FirestoreRepository.resetReadingCounter(
                    documentId,
                    {
                        // The counter is cleared inside the update callback, not before the call,
                        // so the reset depends on what resetReadingCounter does with the callback.
                        readingTime = 0
                    },
                    {}
                )
            }
        }
    }

    /**
     * Returns the first profile with a matching documentId. Returns null when none matches or the
     * list is empty.
     */
    fun findLocalUserByDocumentID(documentId: String): UserProfile? {
        for(localUser in localUsers) {
            if (localUser.documentId == documentId)
                return localUser
        }
        return null
    }

    /**
     * The promo minutes come from the GlobalVars instance, not from this document. For example, 30
     * standard, 10 bonus and 5 promo minutes give a limit of 2700. The method returns true while
     * readingTime is below that.
     */
    fun hasAvailableReadingMinutesLeft(): Boolean {
        val promoMinutes = GlobalVars.getInstance().promoMinutes
        val minutes = standardReadingMins + bonusReadingMins + promoMinutes
        return (readingTime < minutes*60)
    }
}

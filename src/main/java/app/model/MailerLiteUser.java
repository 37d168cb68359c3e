/*
 * Holds the profile fields sent for one user to the MailerLite mailing service and renders them as
 * a JSON request body. The Context constructor fills every field from app state: the license user
 * from SessionState, the device language from LocaleHelper, the purchase status from
 * PurchaseStatus and two values from shared preferences. The defaulting constructor underneath it
 * supplies starting values chosen by a bit mask. equals, hashCode and toString cover all eleven
 * fields.
 */
package app.model;

import android.content.Context;

import app.firestore.AnalyticsTracker;
import app.firestore.PurchaseStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

import types.BookType;

import app.ui.ContentUtils;
import app.ui.LocaleHelper;

public final class MailerLiteUser {
    private String email;
    private boolean createdAIBook;
    private boolean bookFinished;
    private String promoCodeUsed;
    private String marketingPermissions;
    private String operatingSystem;
    private String langTag;
    private String paidStatus;
    private String trialTimestamp;
    private boolean bookmarkAdded;
    /**
     * Raw ArrayList whose elements toJsonString casts to String; a non-String element throws
     * ClassCastException there.
     */
    private ArrayList groupIds;

    /**
     * Every reference argument is checked for null up front, so toJsonString and hashCode can
     * dereference the fields without guards.
     */
    public MailerLiteUser(String email, String marketingPermissions, String operatingSystem, String langTag, String paidStatus, String trialTimestamp, boolean bookmarkAdded, boolean bookFinished, boolean createdAIBook, String promoCodeUsed, ArrayList groupIds) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(marketingPermissions, "marketingPermissions");
        Intrinsics.checkNotNullParameter(operatingSystem, "operatingSystem");
        Intrinsics.checkNotNullParameter(langTag, "langTag");
        Intrinsics.checkNotNullParameter(paidStatus, "paidStatus");
        Intrinsics.checkNotNullParameter(trialTimestamp, "trialTimestamp");
        Intrinsics.checkNotNullParameter(promoCodeUsed, "promoCodeUsed");
        Intrinsics.checkNotNullParameter(groupIds, "groupIds");
        this.email = email;
        this.marketingPermissions = marketingPermissions;
        this.operatingSystem = operatingSystem;
        this.langTag = langTag;
        this.paidStatus = paidStatus;
        this.trialTimestamp = trialTimestamp;
        this.bookmarkAdded = bookmarkAdded;
        this.bookFinished = bookFinished;
        this.createdAIBook = createdAIBook;
        this.promoCodeUsed = promoCodeUsed;
        this.groupIds = groupIds;
    }

    // Escapes characters that would end or break a JSON string value
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Concatenates the fields into a fixed JSON object, with email at the top level and the rest
     * under "fields". Only email and promo code go through escapeJson. Booleans are written as
     * quoted strings such as "true", and last_activity is the current Date's toString at call
     * time.
     */
    public final String toJsonString() {
        String quotedGroupIds = "";
        int i = 0;

        // Wraps each id in double quotes with commas between them, so ids a and b give "a","b".
        // The i < 0 check trips only if the counter overflows.
        for (Object element : this.groupIds) {
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String value = (String) element;
            quotedGroupIds = quotedGroupIds + ((char) 34) + value + ((char) 34);
            if (i != this.groupIds.size() - 1) {
                quotedGroupIds = quotedGroupIds + ",";
            }
            i++;
        }
        return "{\"email\":\"" + escapeJson(this.email) + "\", \"fields\": {\"operating_system\":\"" + this.operatingSystem + "\" , \"language\":\"" + this.langTag + "\",  \"marketing_permissions\":\"" + this.marketingPermissions + "\", \"paid_status\": \"" + this.paidStatus + "\", \"trial_timestamp\":\"" + this.trialTimestamp + "\", \"bookmark_added\":\"" + this.bookmarkAdded + "\", \"book_finished\":\"" + this.bookFinished + "\", \"created_a_story\":\"" + this.createdAIBook + "\", \"promo_code\":\"" + escapeJson(this.promoCodeUsed) + "\", \"last_activity\":\"" + new Date() + "\"}}";
    }

    public final String getEmail() {
        return this.email;
    }

    /**
     * Compares field by field. Intrinsics.areEqual treats two nulls as equal, and groupIds uses
     * ArrayList.equals, so element order matters.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof MailerLiteUser)) return false;

        MailerLiteUser mailerLiteUser = (MailerLiteUser) other;
        if (!Intrinsics.areEqual(this.email, mailerLiteUser.email)) return false;

        if (!Intrinsics.areEqual(this.marketingPermissions, mailerLiteUser.marketingPermissions)) return false;

        if (!Intrinsics.areEqual(this.operatingSystem, mailerLiteUser.operatingSystem)) return false;

        if (!Intrinsics.areEqual(this.langTag, mailerLiteUser.langTag)) return false;

        if (!Intrinsics.areEqual(this.paidStatus, mailerLiteUser.paidStatus)) return false;

        if (!Intrinsics.areEqual(this.trialTimestamp, mailerLiteUser.trialTimestamp))
            return false;

        if (this.bookmarkAdded != mailerLiteUser.bookmarkAdded) return false;

        if (this.bookFinished != mailerLiteUser.bookFinished) return false;

        if (this.createdAIBook != mailerLiteUser.createdAIBook) return false;

        if (!Intrinsics.areEqual(this.promoCodeUsed, mailerLiteUser.promoCodeUsed))
            return false;

        if (!Intrinsics.areEqual(this.groupIds, mailerLiteUser.groupIds)) return false;

        return true;
    }

    /**
     * Uses a 31-multiplier hash over the same eleven fields as equals, with booleans counted as 1
     * or 0. Every String field is dereferenced, which relies on the constructor's non-null checks.
     */
    @Override
    public int hashCode() {
        int result = this.email.hashCode();

        result = result * 31 + this.marketingPermissions.hashCode();

        result = result * 31 + this.operatingSystem.hashCode();

        result = result * 31 + this.langTag.hashCode();

        result = result * 31 + this.paidStatus.hashCode();

        result = result * 31 + this.trialTimestamp.hashCode();

        result = result * 31 + (this.bookmarkAdded ? 1 : 0);

        result = result * 31 + (this.bookFinished ? 1 : 0);

        result = result * 31 + (this.createdAIBook ? 1 : 0);

        result = result * 31 + this.promoCodeUsed.hashCode();

        result = result * 31 + this.groupIds.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "MailerLiteUser(email=" + this.email + ", marketingPermissions=" + this.marketingPermissions + ", operatingSystem=" + this.operatingSystem + ", langTag=" + this.langTag + ", paidStatus=" + this.paidStatus + ", trialTimestamp=" + this.trialTimestamp + ", bookmarkAdded=" + this.bookmarkAdded + ", bookFinished=" + this.bookFinished + ", createdAIBook=" + this.createdAIBook + ", promoCodeUsed=" + this.promoCodeUsed + ", groupIds=" + this.groupIds + ")";
    }

    /**
     * Each set bit in mask replaces the matching argument with a default: bit 1 covers email and
     * bit 1024 covers groupIds. The defaults are an empty string, "ANDROID" for the operating
     * system, false, or a fresh empty list.
     */
    public MailerLiteUser(String email, String marketingPermissions, String operatingSystem, String langTag, String paidStatus, String trialTimestamp, boolean bookmarkAdded, boolean bookFinished, boolean createdAIBook, String promoCodeUsed, ArrayList groupIds, int mask, DefaultConstructorMarker constructorMarker) {
        this((mask & 1) != 0 ? "" : email, (mask & 2) != 0 ? "" : marketingPermissions, (mask & 4) != 0 ? "ANDROID" : operatingSystem, (mask & 8) != 0 ? "" : langTag, (mask & 16) != 0 ? "" : paidStatus, (mask & 32) != 0 ? "" : trialTimestamp, (mask & 64) != 0 ? false : bookmarkAdded, (mask & 128) != 0 ? false : bookFinished, (mask & 256) != 0 ? false : createdAIBook, (mask & 512) != 0 ? "" : promoCodeUsed, (mask & 1024) != 0 ? new ArrayList() : groupIds);
    }

    public MailerLiteUser(Context context) {
        // Mask 2046 sets every bit except 1, so the empty email is taken as given and every other
        // field starts at its default before being overwritten below.
        this("", null, null, null, null, null, false, false, false, null, null, 2046, null);
        Intrinsics.checkNotNullParameter(context, "context");
        LicenseUserModel licenseUserObject = SessionState.instance.getLicenseUser();
        // With no license user, email, the AI-book flag, bookFinished and the promo code keep
        // their empty or false defaults; the remaining fields are still filled.
        if (licenseUserObject != null) {
            String userId = licenseUserObject.getUserId();
            boolean hasPendingSessions = false;
            this.email = userId == null ? "" : userId;
            UserProfile profile = licenseUserObject.getSelectedUser();
            // True when the selected profile holds any book whose source is GENERATED.
            this.createdAIBook = profile != null ? profile.hasBookOfType(BookType.GENERATED) : false;
            UserProfile profile1 = licenseUserObject.getSelectedUser();
            if (profile1 != null) {
                Collection pending = profile1.getPendingSessions();
                if (pending != null) {
                    // bookFinished ends up true only when the selected profile has at least one
                    // pending session; a missing profile or list leaves it false.
                    hasPendingSessions = true ^ pending.isEmpty();
                }
            }
            this.bookFinished = hasPendingSessions;
            String promoCode = licenseUserObject.getPromoCode();
            this.promoCodeUsed = promoCode == null ? "" : promoCode;
        }
        this.marketingPermissions = "";
        this.operatingSystem = "ANDROID";
        String language = LocaleHelper.getLanguage(context);
        Intrinsics.checkNotNullExpressionValue(language, "getLanguage(context)");
        this.langTag = language;
        this.paidStatus = PurchaseStatus.instance.getStatus();
        // Both preference reads use the "sharedPrefs" file; a missing trial timestamp yields the
        // empty string and a missing bookmark flag yields false.
        String stringPrefWithDefault = ContentUtils.getStringPrefWithDefault(context, "sharedPrefs", "trial_timestamp", "");
        Intrinsics.checkNotNullExpressionValue(stringPrefWithDefault, "getStringPrefWithDefault(context,…lity.TRIAL_TIMESTAMP, \"\")");
        this.trialTimestamp = stringPrefWithDefault;
        this.bookmarkAdded = ContentUtils.getBooleanPref(context, "sharedPrefs", "bookmark_added", Boolean.FALSE);
        // Replaces the default empty list with a single entry, the APP group's id.
        this.groupIds = CollectionsKt.arrayListOf(AnalyticsTracker.MailerLiteGroup.APP.getAppId());
    }
}

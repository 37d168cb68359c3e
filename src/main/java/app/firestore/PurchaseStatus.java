/*
 * Keeps the user's access status in a static string and uses it, with the license user from
 * SessionState, to decide whether reading is blocked. updateUserStatus recomputes the status,
 * first from a valid promo code and otherwise from the first purchase PurchaseManager reports. It
 * records the result as analytics user properties and then sends it to Firestore through
 * saveStatusToServer. An empty status means the user has neither a code nor a paid status.
 */
package app.firestore;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import app.billing.PurchaseManager;
import app.model.GlobalVars;
import app.model.SessionState;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.firebase.Timestamp;

import java.util.Date;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

public final class PurchaseStatus {

    /**
     * Empty for free users, "CODE" for promo-code users, otherwise a purchased product id; it is
     * changed only by updateUserStatus.
     */
    private static String currentStatus = "";
    public static final PurchaseStatus instance = new PurchaseStatus();

    private PurchaseStatus() {}

    public final String getStatus() {
        return currentStatus;
    }

    /**
     * Without a license user, reading is never blocked. With one, any non-empty status blocks, and
     * so does a bonus or standard minute count of 9999 or more; for example, a free user with
     * 10000 standard minutes is blocked.
     */
    public final boolean isReadingBlocked() {
        if(SessionState.instance.getLicenseUser() == null) {
            return false;
        }

        if(!Intrinsics.areEqual(currentStatus, "")) {
            return true;
        }

        return (SessionState.instance.getLicenseUser() != null ? SessionState.instance.getLicenseUser().getBonusReadingMins() : 0) >= 9999 ||
                (SessionState.instance.getLicenseUser() != null ? SessionState.instance.getLicenseUser().getStandardReadingMins() : 0) >= 9999;
    }

    public final void updateUserStatus(Context context) {
        if (SessionState.instance.getLicenseUser() != null) {
            LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
            String code = "";
            if (licenseUser != null) {
                String promoCode = licenseUser.getPromoCode();
                if (promoCode != null) {
                    code = promoCode;
                }
            }

            if (GlobalVars.getInstance().isValidPromoCode(code)) {
                currentStatus = "CODE";
                AnalyticsTracker.Tracker tracker = AnalyticsTracker.tracker;
                tracker.setUserProperty2(context, "status", "code_user");
                tracker.logIntEvent(context, "user_characteristic", "status", 7);
                this.saveStatusToServer();
                return;
            }
        }

        // Only the first purchase and its first product id are considered. The book product id is
        // sent to analytics but leaves currentStatus at its previous value.
        if (PurchaseManager.INSTANCE.getPurchases().size() > 0) {
            Purchase purchase = (Purchase) PurchaseManager.INSTANCE.getPurchases().get(0);
            String productSku = (String) purchase.getProducts().get(0);
            if (!Intrinsics.areEqual(productSku, "kobi.product.book")) {
                currentStatus = productSku;
            }

            AnalyticsTracker.Tracker tracker = AnalyticsTracker.tracker;
            tracker.setUserProperty2(context, "status", productSku);
            tracker.setUserProperty2(context, "purchase_sku", productSku);
            Log.d("mydebug", "New user status set: " + currentStatus);
        } else {
            currentStatus = "";
            AnalyticsTracker.tracker.setUserProperty2(context, "status", "free_user");
            Log.d("mydebug", "New user status set: FREE");
        }

        this.saveStatusToServer();
    }

    /**
     * The purchase time in epoch milliseconds becomes a Timestamp, which stays null when there is
     * no purchase, and the document id falls back to an empty string when there is no license
     * user. Both completion callbacks do nothing, so the outcome of the update is not observed.
     */
    private final void saveStatusToServer() {
        Timestamp purchaseTimestamp = null;
        Purchase latestPurchase = PurchaseManager.INSTANCE.getLatestPurchase();
        if (latestPurchase != null) {
            long purchaseTime = latestPurchase.getPurchaseTime();
            purchaseTimestamp = new Timestamp(new Date(purchaseTime));
        }

        String documentId = "";
        LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
        if (licenseUser != null) {
            String userDocumentId = licenseUser.getDocumentId();
            if (userDocumentId != null) {
                documentId = userDocumentId;
            }
        }

        FirestoreRepository.Companion.updateBillingStatus(currentStatus, purchaseTimestamp, documentId, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
    }
}

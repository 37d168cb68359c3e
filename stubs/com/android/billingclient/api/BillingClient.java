// Stand-in for Play Billing's BillingClient: connects at once and answers unpaid (no purchases, a
// purchase flow the user cancels); only a test's own addPurchaseForTests call creates a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases the store holds; filled only by addPurchaseForTests. */
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Tests only: the store now holds a PURCHASED, unacknowledged purchase of this product. */
    public static Purchase addPurchaseForTests(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType);
        owned.add(purchase);
        return purchase;
    }

    /** Tests only: forgets every purchase. */
    public static void resetForTests() {
        owned.clear();
    }

    static Purchase ownedByToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Always ready at once and OK here, whereas Play Billing binds to the Play Store and can
        // report a failure.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported here, whatever the argument; Play Billing can
        // answer FEATURE_NOT_SUPPORTED.
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The flow opens; the user then cancels it, unless a test added a purchase of the product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        main.post(() -> {
            for (Purchase purchase : owned) {
                if (purchase.productId.equals(productId)) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
                    return;
                }
            }
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds without a listener or enablePendingPurchases here, where Play Billing's
            // builder throws.
            return new BillingClient(listener);
        }
    }
}

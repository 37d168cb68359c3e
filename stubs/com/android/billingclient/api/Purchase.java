// Stand-in for Play Billing's Purchase: only purchases a test adds exist (see BillingClient.addPurchaseForTests).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final String productId;
    final String productType;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    volatile boolean acknowledged;

    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** The older name of getProducts (DebugActivity reads it). */
    public List<String> getSkus() {
        return getProducts();
    }

    public int getPurchaseState() {
        // Always PURCHASED here; Play Billing also reports purchases still waiting for payment as
        // PENDING.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}

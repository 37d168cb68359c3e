package app.ui.adapters;

import com.android.billingclient.api.e_2;

/**
 * Receives the billing result after a purchase attempt.
 */
public interface PurchaseCallback
    {
        void onPurchaseResult(e_2 billingResult);
    }

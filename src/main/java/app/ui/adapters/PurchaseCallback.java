/*
 * Single-method callback that receives billing ProductDetails as a purchase result.
 */
package app.ui.adapters;

import com.android.billingclient.api.ProductDetails;

public interface PurchaseCallback
    {
        void onPurchaseResult(ProductDetails billingResult);
    }

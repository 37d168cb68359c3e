/*
 * Wraps the Play Billing client in one process-wide object. It connects to the store, loads
 * product details for the subscription and in-app ids, restores owned purchases, launches purchase
 * flows and finalizes their results, and reports every outcome to a single listener. initialize
 * builds the client and connect starts the connection. Only after setup succeeds are loadProducts
 * and loadPurchases launched on GlobalScope. Purchases from the store go through finalizePurchase,
 * which consumes the book product so it can be bought again and acknowledges everything else. The
 * products, purchases and bookProduct state is shared and rebuilt on each load.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import app.firestore.AnalyticsTracker
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService
import java.time.Period
import java.util.ArrayList
import java.util.Locale

object PurchaseManager : PurchasesUpdatedListener {

    /**
     * Callbacks raised from coroutines are switched to Dispatchers.Main. The error callbacks in
     * launchBillingFlow, onPurchasesUpdated and connect run on whatever thread called those
     * methods.
     */
    interface PurchaseListener {

        fun onPurchaseAcknowledged(purchase: Purchase)

        fun onPurchaseConsumed(purchase: Purchase)

        /**
         * Receives the live purchases list rather than a copy, so a later loadPurchases clears and
         * refills the same instance.
         */
        fun onPurchasesRestored(purchases: List<Purchase>)

        /**
         * Receives the live products list, which the next query or override clears.
         */
        fun onProductsFetched(products: List<ProductDetails>)

        fun onError(error: BillingError)

    }

    /**
     * Reasons passed to onError; USER_CANCELED, ITEM_ALREADY_OWNED and ITEM_UNAVAILABLE are
     * translated from the store's response codes in onPurchasesUpdated.
     */
    enum class BillingError {
        ACKNOWLEDGE_FAILED,
        CONSUME_FAILED,
        BILLING_FLOW_LAUNCH_FAILED,
        SUBS_NOT_SUPPORTED,
        AVAILABLE_PRODUCTS_FETCH_FAILED,
        VALID_PURCHASES_CHECK_FAILED,
        BILLING_CLIENT_DISCONNECTED,
        BILLING_CLIENT_INIT_FAILED,
        BILLING_RESULT_OK_BUT_NO_PURCHASE,
        USER_CANCELED,
        UNKNOWN_ERROR,
        ITEM_ALREADY_OWNED,
        ITEM_UNAVAILABLE
    }

    /**
     * Null until initialize runs, and every use goes through ?., so a call made before initialize
     * yields null, which the callers report as a failure.
     */
    private var billingClient: BillingClient? = null
    /**
     * Filled by queryProductDetails with subscriptions first, then in-app products; cleared at the
     * start of each query and whenever the id lists are replaced.
     */
    val products = ArrayList<ProductDetails>()
    /**
     * Holds owned purchases that were already acknowledged or were acknowledged successfully here;
     * consumed book purchases never land in it.
     */
    val purchases = ArrayList<Purchase>()
    /**
     * False before initialize and while the connection is down.
     */
    val isReady: Boolean
        get() = billingClient?.isReady ?: false

    var listener: PurchaseListener? = null
    /**
     * Counts connect calls that found no client; it is never reset, so there are at most three
     * re-initializations per process.
     */
    private var retryCount = 0
    /**
     * Counts reconnects after a disconnect; it is reset to 0 when the limit is hit, so a later
     * disconnect gets three more tries.
     */
    private var connectionRetries = 0

    private var purchasesLoaded = false

    /**
     * Queried separately from the id lists; a later query that returns nothing leaves the previous
     * value in place.
     */
    var bookProduct: ProductDetails? = null
        private set
    /**
     * Picks the purchase with the largest purchaseTime; for times 100, 300, 200 it returns the 300
     * one. Ties keep the earlier entry, and an empty list gives null.
     */
    val latestPurchase: Purchase?
        get() {
            var latestPurchase: Purchase? = null
            if (purchases.isNotEmpty())
                purchases.forEach {
                    if (it.purchaseTime > (latestPurchase?.purchaseTime ?: 0L))
                        latestPurchase = it
                }
            return latestPurchase
        }

    private var overrideProducts = false
    private var subsProductIds: ArrayList<String> = ArrayList()
    private var inAppProductIds: ArrayList<String> = ArrayList()

    /**
     * Runs on the first access to the object, so the id lists are loaded before any other member
     * is used.
     */
    init {
        loadProductIdsFromRemoteConfig()
    }

    private fun createBillingClient(context: Context){
        Log.d("mybilling", "Init billing client")
        // Registering this object as the listener routes every purchase flow result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    /**
     * Runs up to three queries one after another: subscriptions, in-app products, then the book.
     * An empty id list skips its query, and a null result because there is no client adds nothing.
     * The book query does not count toward the products check at the end.
     */
    private suspend fun queryProductDetails() {
        products.clear()

        if(subsProductIds.isNotEmpty()) {
            val subsProductList = subsProductIds.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }

            val subsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(subsProductList)
                .build()
            // The query suspends; it is run on the IO dispatcher so the caller's thread is not
            // held.
            val subsProductDetailsResult = withContext(Dispatchers.IO) {
                billingClient?.queryProductDetails(subsParams)
            }
            subsProductDetailsResult?.productDetailsList?.let { products.addAll(it) }
            Log.d("mybilling", "Product SUBS count: ${subsProductDetailsResult?.productDetailsList?.size}")
        }

        if(inAppProductIds.isNotEmpty()) {
            val inAppProductList = inAppProductIds.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            }

            val inAppParams = QueryProductDetailsParams.newBuilder()
                .setProductList(inAppProductList)
                .build()
            val inAppProductDetailsResult = withContext(Dispatchers.IO) {
                billingClient?.queryProductDetails(inAppParams)
            }
            inAppProductDetailsResult?.productDetailsList?.let { products.addAll(it) }
            Log.d("mybilling", "Product INAPP count: ${inAppProductDetailsResult?.productDetailsList?.size}")
        }

        // save single book
        val productBook = arrayListOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("kobi.product.book")
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )

        // Querying the book on its own keeps bookProduct available even when the remote id lists
        // leave it out.
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productBook)
            .build()

        val result = withContext(Dispatchers.IO) {
            billingClient?.queryProductDetails(params)
        }

        // bookProduct is replaced only when the result holds at least one product.
        result?.productDetailsList?.let {
            if(it.isNotEmpty())
                bookProduct = it.first()
        }
        Log.d("mybilling", "Product SINGLE BOOK: ${bookProduct?.name}")
        // END save single book

        withContext(Dispatchers.Main) {
            // The error fires only when both id queries produced nothing, even if bookProduct was
            // found.
            if (products.isEmpty()) {
                listener?.onError(BillingError.AVAILABLE_PRODUCTS_FETCH_FAILED)
            } else {
                listener?.onProductsFetched(products)
            }
        }
    }

    // Restore owned subscriptions and in-app products
    private suspend fun restorePurchases() {
        // Queries SUBS and then INAPP. A SUBS failure reports an error but still continues to
        // INAPP, while an INAPP failure returns early. Purchases not in the PURCHASED state, such
        // as pending ones, are only logged.
        purchases.clear()
        val purchasesResultSubs = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val subsPurchasesResult = billingClient?.queryPurchasesAsync(purchasesResultSubs)

        val purchaseResultBillingResult = subsPurchasesResult?.billingResult
        if (subsPurchasesResult == null || purchaseResultBillingResult == null || purchaseResultBillingResult.responseCode != BillingResponseCode.OK) {
            withContext(Dispatchers.Main) {
                listener?.onError(BillingError.VALID_PURCHASES_CHECK_FAILED)
            }
        } else {
            subsPurchasesResult.purchasesList.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // An unacknowledged purchase is not added here; acknowledgePurchase adds it
                    // only on success, so each owned purchase is added once.
                    if (!purchase.isAcknowledged) {
                        acknowledgePurchase(purchase)
                    } else {
                        purchases.add(purchase)
                    }
                } else {
                    Log.d("mybilling", "There is a purchase with the state: ${purchase.purchaseState}")
                }
            }
        }

        val purchasesResultInApp = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val inappPurchasesResult = billingClient?.queryPurchasesAsync(purchasesResultInApp)

        val inappPurchaseResultBillingResult = inappPurchasesResult?.billingResult
        if (inappPurchasesResult == null || inappPurchaseResultBillingResult == null || inappPurchaseResultBillingResult.responseCode != BillingResponseCode.OK) {
            withContext(Dispatchers.Main) {
                listener?.onError(BillingError.VALID_PURCHASES_CHECK_FAILED)
            }
            return
        }

        inappPurchasesResult.purchasesList.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Book purchases are consumed rather than kept, so they never appear in purchases.
                if (purchase.products.contains("kobi.product.book")) { // consume if book is repurchased
                    consumePurchase(purchase)
                } else if(!purchase.isAcknowledged){
                    acknowledgePurchase(purchase)
                } else {
                    purchases.add(purchase)
                }
            } else {
                Log.d("mybilling", "There is a purchase with the state: ${purchase.purchaseState}")
            }
        }
    }

    /**
     * A null result means there was no client. Both null and a non-OK code raise
     * ACKNOWLEDGE_FAILED, and only an OK code adds the purchase to the list.
     */
    private suspend fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val purchaseAcknowledgeResult = withContext(Dispatchers.IO) {
            Log.d("mybilling", "Sending purchase acknowledge request for purchase token: ${purchase.purchaseToken}")
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams)
        }

        if (purchaseAcknowledgeResult == null) {
            Log.d("mybilling", "Acknowledge purchase result is null")
            withContext(Dispatchers.Main) {
                listener?.onError(BillingError.ACKNOWLEDGE_FAILED)
            }
            return
        }

        Log.d("mybilling", "Purchase acknowledged with response code: ${purchaseAcknowledgeResult.responseCode}")
        if (purchaseAcknowledgeResult.responseCode != BillingResponseCode.OK) {
            withContext(Dispatchers.Main) {
                listener?.onError(BillingError.ACKNOWLEDGE_FAILED)
            }
        } else {
            // This is the only point where a newly bought, non-book item enters purchases.
            purchases.add(purchase)
            withContext(Dispatchers.Main) {
                listener?.onPurchaseAcknowledged(purchase)
            }
        }
    }

    private fun clearProducts() {
        Log.d("mybilling", "Clear fetched products")
        products.clear()
    }

    /**
     * A consumed purchase is not added to purchases; success is reported only through
     * onPurchaseConsumed.
     */
    private suspend fun consumePurchase(purchase: Purchase) {
        val consumePurchaseParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        val purchaseConsumeResult = withContext(Dispatchers.IO) {
            billingClient?.consumePurchase(consumePurchaseParams)
        }

        if (purchaseConsumeResult == null) {
            withContext(Dispatchers.Main) {
                listener?.onError(BillingError.CONSUME_FAILED)
            }
            return
        }

        // Logs the whole billingResult, including its debug message, not only the code.
        Log.d("mybilling", "Purchase consumed with response code: ${purchaseConsumeResult.billingResult}")
        if (purchaseConsumeResult.billingResult.responseCode != BillingResponseCode.OK) {
            withContext(Dispatchers.Main) {
                listener?.onError(BillingError.CONSUME_FAILED)
            }
        } else {
            withContext(Dispatchers.Main) {
                listener?.onPurchaseConsumed(purchase)
            }
        }
    }

    /**
     * Purchases that are not yet PURCHASED are ignored here and are left for a later
     * restorePurchases to acknowledge once their state changes. An already acknowledged non-book
     * purchase triggers no callback.
     */
    private suspend fun finalizePurchase(purchase: Purchase) {
        Log.d("mybilling", "Finalize purchase")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (purchase.products.contains("kobi.product.book")) { // consume if book is purchased
                consumePurchase(purchase)
            } else if (!purchase.isAcknowledged) {
                acknowledgePurchase(purchase)
            }
        }
    }

    /**
     * Offers the first subscription offer when there is one. The purchase itself arrives later in
     * onPurchasesUpdated; the result checked here only says whether the flow started.
     */
    fun launchBillingFlow(activity: Activity, product: ProductDetails){
        var offerToken = "" // only subsciption product needs offerToken
        product.subscriptionOfferDetails?.let {
            if(it.isNotEmpty()) {
                offerToken = it[0].offerToken
            }
        }

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product)
                .setOfferToken(offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Only FEATURE_NOT_SUPPORTED stops the flow, and any other code carries on. With no client
        // the check is skipped, and the null launch result then raises BILLING_FLOW_LAUNCH_FAILED.
        if(billingClient?.isFeatureSupported(product.productType)?.responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            listener?.onError(BillingError.SUBS_NOT_SUPPORTED)
            return
        }
        val liteLaunchBillingFlowResult = billingClient?.launchBillingFlow(activity, billingFlowParams)

        if (liteLaunchBillingFlowResult == null || liteLaunchBillingFlowResult.responseCode != BillingResponseCode.OK) {
            listener?.onError(BillingError.BILLING_FLOW_LAUNCH_FAILED)
        }
    }

    /**
     * Replaces both id lists with the single sku. An id containing "product", such as
     * "a.product.b", is treated as in-app; any other id is treated as a subscription. Nothing is
     * fetched until loadProducts runs again.
     */
    fun overrideAvailableProducts(sku: String) {
        Log.d("mybilling", "Override available products with sku: $sku")
        overrideProducts = true
        clearProducts()
        subsProductIds.clear()
        inAppProductIds.clear()
        if(sku.contains("product")) {
            inAppProductIds.add(sku)
        } else {
            subsProductIds.add(sku)
        }
    }

    /**
     * Each purchase is finalized in its own coroutine, so the listener callbacks for several
     * purchases may arrive in any order. An OK code with a null list falls through to
     * UNKNOWN_ERROR.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                GlobalScope.launch {
                    finalizePurchase(purchase)
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener?.onError(BillingError.USER_CANCELED)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            listener?.onError(BillingError.ITEM_ALREADY_OWNED)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            listener?.onError(BillingError.ITEM_UNAVAILABLE)
        } else {
            listener?.onError(BillingError.UNKNOWN_ERROR)
        }
    }

    /**
     * Returns at once; the outcome comes only through the listener.
     */
    fun loadProducts(){
        GlobalScope.launch {
            queryProductDetails()
        }
    }

    /**
     * Because acknowledgements inside restorePurchases are awaited, the listener sees the final
     * list. onPurchasesRestored fires even after a VALID_PURCHASES_CHECK_FAILED error, carrying
     * whatever was collected.
     */
    fun loadPurchases() {
        GlobalScope.launch {
            restorePurchases()
            purchasesLoaded = true
            withContext(Dispatchers.Main) {
                listener?.onPurchasesRestored(purchases)
            }
        }
    }

    /**
     * Codes without a mapping are returned unchanged, so "JPY" gives "JPY".
     */
    fun currencySymbol(currencyCode: String): String {
        return when (currencyCode) {
            "EUR" -> "€"
            "USD" -> "$"
            "GBP" -> "£"
            else -> currencyCode
        }
    }

    /**
     * Uses ISO-8601 parsing, so "p1w" becomes "P1W" and gives 7, while "P1M" gives 0 because
     * months are not converted to days. A malformed string throws DateTimeParseException.
     */
    fun billingPeriodDays(billingPeriod: String): Int {
        return Period.parse(billingPeriod.uppercase(Locale.getDefault())).days
    }

    /**
     * Accepts any case, so "p3m" gives 3. An unlisted period such as "P2M" gives -1.
     */
    fun billingPeriodMonths(billingPeriod: String): Int {
        return when (billingPeriod.uppercase(Locale.getDefault())) {
            "P1M" -> 1
            "P3M" -> 3
            "P6M" -> 6
            "P1Y" -> 12
            else -> -1
        }
    }

    /**
     * Clears products and undoes any override; the new ids take effect on the next loadProducts.
     */
    fun loadProductIdsFromRemoteConfig(){
        Log.d("mybilling", "Init available products from remote config")
        overrideProducts = false
        clearProducts()
        subsProductIds = RemoteConfigService.getSubscriptionPurchaseIds()
        inAppProductIds = RemoteConfigService.getProductPurchaseIds()
    }

    /**
     * Must run before any other billing operation. Calling it again builds a new client that
     * replaces the old one.
     */
    fun initialize(context: Context, listener: PurchaseListener?) {
        Log.d("mybilling", "Init billing")
        this.listener = listener

        createBillingClient(context)
        connect(context, listener)

    }

    /**
     * With no client, it re-enters initialize and so rebuilds the client; once retryCount reaches
     * three it reports BILLING_CLIENT_INIT_FAILED instead.
     */
    private fun connect(context: Context, listener: PurchaseListener?){
        Log.d("mybilling", "Start connection with billing server")

        if (billingClient == null) {
            if (retryCount < 3) {
                retryCount++
                initialize(context, listener)
            } else {
                listener?.onError(BillingError.BILLING_CLIENT_INIT_FAILED)
            }
        } else {
            billingClient?.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Products and purchases load in parallel coroutines that share the same
                    // client.
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        Log.d("mybilling", "Connection established with billing server")
                        AnalyticsTracker.tracker.logIntEvent(context, "debug", "billing_init_response", billingResult.responseCode)

                        loadProducts()
                        loadPurchases()
                    } else {
                        listener?.onError(BillingError.BILLING_CLIENT_INIT_FAILED)
                    }
                }

                // Reconnecting reuses the same client, context and listener.
                override fun onBillingServiceDisconnected() { // called if connection is lost - we need to connect again
                    Log.w("mybilling", "Disconnected from billing server")
                    if (connectionRetries < 3) {
                        connectionRetries++
                        connect(context, listener)
                    } else {
                        connectionRetries = 0
                        listener?.onError(BillingError.BILLING_CLIENT_DISCONNECTED)
                    }
                }
            })
        }
    }

}

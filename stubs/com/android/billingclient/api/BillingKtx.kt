// Stand-in for Play Billing's Kotlin extensions (billing-ktx): the suspend calls, answered from the stand-in store.
package com.android.billingclient.api

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

class ConsumeResult(val billingResult: BillingResult)

/**
 * Every product asked for comes back with OK, built from its id and type; Play Billing leaves out
 * products the store does not know.
 */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK),
        params.productList.map { ProductDetails(it.productId, it.productType) })

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK),
        BillingClient.owned.filter { it.productType == params.productType })

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    val purchase = BillingClient.ownedByToken(params.purchaseToken)
        ?: return BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
    purchase.acknowledged = true
    return BillingResult(BillingClient.BillingResponseCode.OK)
}

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult {
    val purchase = BillingClient.ownedByToken(params.purchaseToken)
        ?: return ConsumeResult(BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED))
    BillingClient.owned.remove(purchase)
    return ConsumeResult(BillingResult(BillingClient.BillingResponseCode.OK))
}

/*
 * One single-method callback per TapTapIAPImpl call; each gets a TapPaymentResult whose code is 0
 * on success.
 */
package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.protocol.bean.TapPaymentResult

/** Each listener is called on the main thread with the backend's answer. */
fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: TapPaymentResult, productDetails: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: TapPaymentResult, purchases: List<Purchase>)
}

/** Gets the bought purchase once paid, or the failure. */
fun interface PurchaseUpdatedListener {
    /**
     * purchases is null when the flow failed and may be empty when it succeeded.
     */
    fun onPurchasesUpdated(result: TapPaymentResult, purchases: List<Purchase>?)
}

fun interface FinishPurchaseResponseListener {
    /**
     * purchaseToken echoes the request's token, even when finishing failed.
     */
    fun onFinishPurchaseResponse(result: TapPaymentResult, purchaseToken: String?)
}

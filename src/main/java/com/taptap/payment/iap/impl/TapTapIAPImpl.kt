/*
 * Every call builds a JSON body, posts it through TapHttpClient in a fresh MainScope coroutine,
 * and hands the listener a TapPaymentResult made by toPaymentResult plus the decoded data.
 * launchBillingFlow chains three steps. It creates the trade for the product, pays it through
 * PaymentManager.pay with a request holding only the transaction id, then queries unfinished
 * purchases and keeps those whose id equals the paid trade's transactionId. Replies are decoded by
 * the reified decoder(), which logs bad JSON and yields null instead of throwing.
 */
package com.taptap.payment.iap.impl

import android.app.Activity
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.iap.api.BillingFlowParams
import com.taptap.payment.iap.api.FinishPurchaseParams
import com.taptap.payment.iap.api.FinishPurchaseResponseListener
import com.taptap.payment.iap.api.ProductDetailsResponseListener
import com.taptap.payment.iap.api.PurchaseUpdatedListener
import com.taptap.payment.iap.api.PurchasesResponseListener
import com.taptap.payment.iap.api.QueryProductDetailsParams
import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.iap.initializers.TapIAPStarter
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpClient
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.IOException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * In-app purchase against the store backend. A billing flow creates the product's trade on the
 * backend and pays it through PaymentManager; listeners are called on the main thread.
 */
class TapTapIAPImpl {

    private var allowHardware = true

    fun setAllowHardware(allowHardware: Boolean) {
        this.allowHardware = allowHardware
    }

    fun queryProductDetailsAsync(
        params: QueryProductDetailsParams,
        clientId: String?,
        listener: ProductDetailsResponseListener
    ) {
        val body = buildJsonObject {
            put("clientId", clientId)
            // A null productList sends an empty products array rather than leaving out the key.
            putJsonArray("products") {
                params.productList.orEmpty().forEach { product ->
                    addJsonObject {
                        put("productId", product.productId)
                        put("productType", product.productType)
                    }
                }
            }
        }
        MainScope().launch {
            val result = TapHttpClient.post("/iap/product/details", body, decoder<ListBean<ProductDetails>>())
            // A failed call and a null decoded reply both give the listener an empty list, never
            // null.
            listener.onProductDetailsResponse(result.toPaymentResult(), result.getOrNull()?.list.orEmpty())
        }
    }

    fun queryUnfinishedPurchaseAsync(clientId: String?, listener: PurchasesResponseListener) {
        MainScope().launch {
            val result = queryUnfinishedPurchases(clientId)
            listener.onQueryPurchasesResponse(result.toPaymentResult(), result.getOrNull().orEmpty())
        }
    }

    private suspend fun queryUnfinishedPurchases(clientId: String?): Result<List<Purchase>> =
        TapHttpClient.post(
            "/iap/purchases/unfinished",
            buildJsonObject { put("clientId", clientId) },
            decoder<ListBean<Purchase>>()
        ).map { it.list }

    /**
     * Starts the flow and answers at once whether it could start; the purchase (or the failure)
     * comes to [listener].
     */
    fun launchBillingFlow(
        activity: Activity,
        params: BillingFlowParams,
        listener: PurchaseUpdatedListener?
    ): TapPaymentResult {
        // The only check made before returning; every other problem fails later through the
        // listener.
        val product = params.productDetailsParams?.productDetails
            ?: return TapPaymentResult(ErrorCode.PAYMENT_FAILED, "Product details must be set")
        val body = buildJsonObject {
            put("productId", product.productId)
            put("obfuscatedAccountId", params.obfuscatedAccountId)
        }
        MainScope().launch {
            // Each mapCatching runs only if the step before it succeeded, and getOrThrow turns a
            // failed payment or query into this chain's failure, so the first error reaches the
            // listener. Example: if pay fails with a PaymentException of code 2, toPaymentResult
            // reports code 2 and purchases is null.
            val result = TapHttpClient.post("/iap/billing_flow", body, decoder<TapTapTransaction>())
                .mapCatching { trade ->
                    PaymentManager.pay(activity, TapTapQueryInfoRequestBean(trade.transactionId), paymentListener).getOrThrow()
                }
                .mapCatching { paid ->
                    queryUnfinishedPurchases(TapIAPStarter.getClientId()).getOrThrow().filter { it.id == paid.transactionId }
                }
            // A paid trade with no matching unfinished purchase still reports OK, with an empty
            // list.
            listener?.onPurchasesUpdated(result.toPaymentResult(), result.getOrNull())
        }
        return TapPaymentResult(TapPaymentResult.OK)
    }

    fun finishPurchaseAsync(params: FinishPurchaseParams, listener: FinishPurchaseResponseListener) {
        val body = buildJsonObject {
            put("id", params.id)
            put("purchaseToken", params.purchaseToken)
        }
        MainScope().launch {
            // The decoded Purchase is not used; only success or failure reaches the listener, with
            // the token taken from params.
            val result = TapHttpClient.post("/iap/purchase/finish", body, decoder<Purchase>())
            listener.onFinishPurchaseResponse(result.toPaymentResult(), params.purchaseToken)
        }
    }

    /** The billing flow reads PaymentManager's result instead. */
    private val paymentListener = object : TapTapPaymentListener {
        override fun onCreated(transaction: TapTapTransaction) {}
        override fun onProcess(transaction: TapTapTransaction) {}
        override fun onSuccess(transaction: TapTapTransaction) {}
        override fun onFailure(transaction: TapTapTransaction?, e: PaymentException) {}
    }

    /**
     * Matches replies that wrap their items in a "list" field.
     */
    @Serializable
    internal class ListBean<T>(val list: List<T>)

    /**
     * Reified, so the serializer for T is resolved at each call site. A null reply gives null, and
     * a decoding error is logged under "TapJson" and also gives null.
     */
    private inline fun <reified T> decoder(): (JsonObject?) -> T? = { data ->
        data?.let {
            runCatching { TapJson.json.decodeFromJsonElement<T>(it) }
                .onFailure { e -> TapLogger.loge("TapJson", null, e) }
                .getOrNull()
        }
    }

    /**
     * A success of any value, null included, maps to OK. A failure keeps the code of a
     * PaymentException or TapTapException; any other IOException becomes NETWORK_ERROR, and
     * everything else PAYMENT_FAILED. Example: a SocketTimeoutException is an IOException, so it
     * yields code 3 with its message.
     */
    private fun Result<*>.toPaymentResult(): TapPaymentResult {
        val e = exceptionOrNull() ?: return TapPaymentResult(TapPaymentResult.OK)
        val code = when (e) {
            is PaymentException -> e.code
            is TapTapException -> e.code
            is IOException -> ErrorCode.NETWORK_ERROR
            else -> ErrorCode.PAYMENT_FAILED
        }
        return TapPaymentResult(code, e.message)
    }
}

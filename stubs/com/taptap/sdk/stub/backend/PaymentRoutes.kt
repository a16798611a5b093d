package com.taptap.sdk.stub.backend

import com.taptap.sdk.kit.internal.http.TapHttpClient
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * The backend's payment requests (method config, provider params, trades and their confirmation)
 * and in-app purchase requests (products, billing flow, purchases). A trade stays unpaid
 * (PROCESSING) until a test's own call to [markPaid].
 */
internal object PaymentRoutes {

    class Trade(
        val transactionId: String,
        val referenceOrderId: String?,
        val businessType: String,
        var method: JsonElement,
        val price: JsonElement,
        val description: String?,
        val extra: String?,
        val productId: String?,
        val owner: String?,
    ) {
        @Volatile
        var paid = false
    }

    class Purchase(val id: String, val productId: String, val purchaseToken: String, val owner: String?) {
        @Volatile
        var finished = false
    }

    /** Payment method to `{"provider", "isGeneric"}`. */
    val methods = ConcurrentHashMap<String, JsonObject>()

    /** Provider name to the params its client side gets. */
    val providerParams = ConcurrentHashMap<String, JsonElement>()

    val trades = ConcurrentHashMap<String, Trade>()

    /** The in-app products for sale, by product id (`productId`, `productType`, `name`, `price`). */
    val products = ConcurrentHashMap<String, JsonObject>()

    /** Paid in-app purchases, by the trade's transaction id. */
    val purchases = ConcurrentHashMap<String, Purchase>()

    private val nextId = AtomicLong()

    fun install(backend: StoreBackend) {
        backend.route("/payment/config") { JsonObject(mapOf("methods" to JsonObject(methods))) }
        backend.route("/payment/provider/params") {
            JsonObject(mapOf("list" to JsonArray(providerParams.map { (provider, params) ->
                JsonObject(mapOf("provider" to JsonPrimitive(provider), "params" to params))
            })))
        }
        backend.route("/payment/trade/create") { call ->
            val pay = call.body.jsonObject["payParams"] as? JsonObject ?: throw BackendFailure(400, "No payParams")
            val method = pay.str("method") ?: throw BackendFailure(400, "No method")
            val trade = newTrade(
                pay.str("referenceOrderId"), pay.str("businessType") ?: "DEFAULT",
                methodOf(method, pay.str("methodType")), pay.present("price") ?: throw BackendFailure(400, "No price"),
                pay.str("description"), pay.str("extra"), null, call.openId
            )
            payInfo(trade)
        }
        backend.route("/payment/trade/pay_info") { call ->
            val body = call.body.jsonObject
            val trade = trade(body.str("transactionId"))
            body.str("method")?.let { trade.method = methodOf(it, "CHECKOUT_PAYMENT") }
            payInfo(trade)
        }
        backend.route("/payment/trade/confirm") { call ->
            val body = call.body.jsonObject
            val trade = trade(body.str("transactionId"))
            val referenceOrderId = body.str("referenceOrderId")
            if (referenceOrderId != null && referenceOrderId != trade.referenceOrderId) {
                throw BackendFailure(400, "Reference order $referenceOrderId is not the trade's")
            }
            trade.json()
        }
        backend.route("/iap/product/details") { call ->
            val asked = (call.body.jsonObject["products"] as? JsonArray).orEmpty().map { it.jsonObject }
            JsonObject(mapOf("list" to JsonArray(asked.mapNotNull { ask ->
                products[ask.str("productId")]?.takeIf { ask.str("productType") in listOf(null, it.str("productType")) }
            })))
        }
        backend.route("/iap/billing_flow") { call ->
            val productId = call.body.jsonObject.str("productId")
            val product = products[productId] ?: throw BackendFailure(404, "Unknown product: $productId")
            newTrade(
                null, "IAP", methodOf("checkout", "CHECKOUT_PAYMENT"), product.present("price") ?: JsonNull,
                product.str("name"), call.body.jsonObject.str("obfuscatedAccountId"), productId, call.openId
            ).json()
        }
        backend.route("/iap/purchases/unfinished") { call ->
            JsonObject(mapOf("list" to JsonArray(purchases.values
                .filter { it.owner == call.openId && !it.finished }.map { it.json() })))
        }
        backend.route("/iap/purchase/finish") { call ->
            val body = call.body.jsonObject
            val purchase = purchases[body.str("id")]?.takeIf { it.purchaseToken == body.str("purchaseToken") }
                ?: throw BackendFailure(404, "Unknown purchase")
            if (purchase.finished) throw BackendFailure(400, "Purchase ${purchase.id} already finished")
            purchase.finished = true
            purchase.json()
        }
    }

    /** The payer's side paid the trade: it confirms as SUCCESS, and a product's trade becomes a purchase. */
    fun markPaid(transactionId: String) {
        val trade = trade(transactionId)
        trade.paid = true
        trade.productId?.let { purchases[trade.transactionId] = Purchase(trade.transactionId, it, UUID.randomUUID().toString(), trade.owner) }
    }

    /** A trade the game's server made, to be paid through the pay-info request. */
    fun createTrade(referenceOrderId: String?, method: String?, price: JsonElement?): String =
        newTrade(referenceOrderId, "GAME", method?.let { methodOf(it, "CHECKOUT_PAYMENT") } ?: JsonNull,
            price ?: JsonNull, null, null, null, null).transactionId

    fun reset() {
        trades.clear()
        products.clear()
        purchases.clear()
        providerParams.clear()
        methods.clear()
        for ((method, provider) in listOf("alipay_cn_app" to "alipay_cn", "alipay_cn_wap" to "alipay_cn", "paypal" to "braintree", "stripe_card" to "stripe")) {
            methods[method] = providerOf(provider, false)
        }
        methods["upi"] = providerOf("razer_gold", true)
    }

    init {
        reset()
    }

    private fun providerOf(provider: String, isGeneric: Boolean) = buildJsonObject {
        put("provider", provider)
        put("isGeneric", isGeneric)
    }

    private fun methodOf(method: String, type: String?) = buildJsonObject {
        put("method", method)
        put("type", type)
    }

    private fun newTrade(
        referenceOrderId: String?, businessType: String, method: JsonElement, price: JsonElement,
        description: String?, extra: String?, productId: String?, owner: String?,
    ): Trade {
        val trade = Trade("T${nextId.incrementAndGet()}", referenceOrderId, businessType, method, price, description, extra, productId, owner)
        trades[trade.transactionId] = trade
        return trade
    }

    private fun trade(transactionId: String?) =
        trades[transactionId] ?: throw BackendFailure(404, "Unknown trade: $transactionId")

    private fun payInfo(trade: Trade) = buildJsonObject {
        put("transaction", trade.json())
        put("providerParams", buildJsonObject {
            put("payUrl", "${System.getProperty(TapHttpClient.BASE_URL_PROPERTY)}/cashier/${trade.transactionId}")
        })
    }

    private fun Trade.json() = buildJsonObject {
        put("transactionId", transactionId)
        put("referenceOrderId", referenceOrderId)
        put("businessType", businessType)
        put("method", method)
        put("price", price)
        put("description", description)
        put("extra", extra)
        put("status", if (paid) "SUCCESS" else "PROCESSING")
    }

    private fun Purchase.json() = buildJsonObject {
        put("id", id)
        put("productId", productId)
        put("purchaseToken", purchaseToken)
    }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.present(key: String) = this[key]?.takeIf { it !is JsonNull }
}

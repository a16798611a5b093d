/*
 * Each method posts to one backend path through TapHttpClient.post, with a decoder for the reply,
 * and returns the client's Result as is. The config and provider-param requests send no body.
 * createTrade and confirmPaid build their bodies key by key, and queryPayInfo encodes its request
 * bean whole.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttpClient
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

/**
 * The payment backend's requests, made with the SDK's HTTP client.
 */
internal class PaymentSDKNetImpl {

    suspend fun getPaymentConfig(): Result<PaymentConfigBean> =
        TapHttpClient.post("/payment/config", null, PaymentConfigDecoder)

    suspend fun getProviderParams(): Result<ProviderParamsListBean?> =
        TapHttpClient.post("/payment/provider/params", null, ProviderParamsListDecoder)

    suspend fun createTrade(request: CreateTradeRequestBean): Result<CreateTradeResponseBean?> {
        val payInfo = request.payParams
        // put with a String? writes JSON null for null values, so every key is always present in
        // the body.
        val body = buildJsonObject {
            put("payParams", buildJsonObject {
                put("referenceOrderId", payInfo.referenceOrderId)
                put("businessType", payInfo.businessType.code)
                put("method", payInfo.method)
                // The enum's name, e.g. "CHECKOUT_PAYMENT".
                put("methodType", payInfo.methodType.name)
                // This put takes a non-null JsonElement, so a null must be swapped for JsonNull by
                // hand.
                put("methodParams", payInfo.methodParams ?: JsonNull)
                put("price", payInfo.price)
                put("description", payInfo.description)
                put("extra", payInfo.extra)
            })
            // Sent at the top level beside payParams, not inside it.
            put("tradePaymentParams", request.tradePaymentParams ?: JsonNull)
        }
        return TapHttpClient.post("/payment/trade/create", body, CreateTradeResponseDecoder)
    }

    /**
     * Unlike createTrade, the whole bean is encoded through its serializer, including the body
     * property tradePaymentParams.
     */
    suspend fun queryPayInfo(request: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean?> =
        TapHttpClient.post("/payment/trade/pay_info", TapJson.json.encodeToJsonElement(request), QueryPayInfoResponseDecoder)

    suspend fun confirmPaid(token: String?, transactionId: String, referenceOrderId: String?): Result<TapTapTransaction?> {
        val body = buildJsonObject {
            put("token", token)
            // transactionId is non-null and is wrapped directly; token and referenceOrderId may
            // become JSON null.
            put("transactionId", JsonPrimitive(transactionId))
            put("referenceOrderId", referenceOrderId)
        }
        // The one request given a response handler, which is built with this instance.
        return TapHttpClient.post("/payment/trade/confirm", body, ConfirmPaidTransactionDecoder, ConfirmPaidResponseHandler(this))
    }

    /** The backend's error as a PaymentException with the backend's code. */
    fun handleFailedResult(error: TapHttpResponseError): Throwable =
        PaymentException(error.code, error.msg ?: error.error ?: "Unknown error")
}

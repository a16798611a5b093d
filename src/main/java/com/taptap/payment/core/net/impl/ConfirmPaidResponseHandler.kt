/*
 * Maps an HTTP response to the transaction result the HTTP layer expects. Success returns null,
 * and every other outcome is wrapped in Result.failure. A failed body that decodes as
 * TapHttpResponseError is converted by paymentSDKNetImpl.handleFailedResult. An undecodable or
 * missing body, or a null response, yields a PaymentException with INTERNAL_SERVER_ERROR.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal class ConfirmPaidResponseHandler(private val paymentSDKNetImpl: PaymentSDKNetImpl) :
    ITapHttpResponseHandler<TapTapTransaction>{
    // A successful response yields null so the default body parsing applies
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<TapTapTransaction>? {
        // If response is null, success reads as null here, and the else branch produces the
        // generic failure.
        return when(response?.success) {
            true -> {
                null
            }
            false -> {
                // The false branch can only be reached with a non-null response, so no safe call
                // is needed.
                val data = response.data
                var error: TapHttpResponseError? = null
                if (data != null) {
                    try {
                        error = TapJson.json.decodeFromJsonElement<TapHttpResponseError>(data)
                    } catch (e: Exception) {
                        // A decode exception is logged and swallowed, so error stays null and the
                        // generic failure is returned instead.
                        TapLogger.loge("TapJson", null, e)
                    }
                }
                if (error != null) {
                    Result.failure(paymentSDKNetImpl.handleFailedResult(error))
                } else {
                    Result.failure(
                        PaymentException(
                            code = ErrorCode.INTERNAL_SERVER_ERROR,
                            message = "Unknown error"
                        )
                    )
                }
            }
            else -> {
                Result.failure(
                    PaymentException(
                        code = ErrorCode.INTERNAL_SERVER_ERROR,
                        message = "Unknown error"
                    )
                )
            }
        }
    }
}

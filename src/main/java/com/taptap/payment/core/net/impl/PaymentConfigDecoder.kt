/*
 * Decodes a JSON object into a PaymentConfigBean with TapJson, as a function object callers can
 * invoke directly.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object PaymentConfigDecoder : (JsonObject?) -> PaymentConfigBean? {
    override fun invoke(response: JsonObject?): PaymentConfigBean? {
        if (response == null) return null
        return try {
            TapJson.json.decodeFromJsonElement<PaymentConfigBean>(response)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            // A failed decode is logged and yields null, which matches the early return for null
            // input.
            null
        }
    }
}

/*
 * Decodes a JSON object into a TapTapTransaction through TapJson, packaged as a function value of
 * type (JsonObject?) -> TapTapTransaction?.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object ConfirmPaidTransactionDecoder : (JsonObject?) -> TapTapTransaction? {
    override fun invoke(response: JsonObject?): TapTapTransaction? {
        if (response == null) return null
        return try {
            TapJson.json.decodeFromJsonElement<TapTapTransaction>(response)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            // Any decoding exception is logged and reported as null, which is the same result a
            // null input gives.
            null
        }
    }
}

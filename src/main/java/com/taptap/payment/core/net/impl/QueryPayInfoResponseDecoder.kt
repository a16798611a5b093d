/*
 * Turns a JSON object into a QueryPayInfoResponseBean through TapJson, as a function object of
 * type (JsonObject?) -> QueryPayInfoResponseBean?.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object QueryPayInfoResponseDecoder : (JsonObject?) -> QueryPayInfoResponseBean? {
    override fun invoke(response: JsonObject?): QueryPayInfoResponseBean? {
        if (response == null) return null
        return try {
            TapJson.json.decodeFromJsonElement<QueryPayInfoResponseBean>(response)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            // Malformed input is logged and becomes null, so callers cannot tell it apart from a
            // null body.
            null
        }
    }
}

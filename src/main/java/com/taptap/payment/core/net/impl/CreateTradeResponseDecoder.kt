/*
 * Converts a JSON object into a CreateTradeResponseBean using TapJson, exposed as a (JsonObject?)
 * -> CreateTradeResponseBean? function object.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object CreateTradeResponseDecoder : (JsonObject?) -> CreateTradeResponseBean? {
    override fun invoke(response: JsonObject?): CreateTradeResponseBean? {
        if (response == null) return null
        return try {
            TapJson.json.decodeFromJsonElement<CreateTradeResponseBean>(response)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            // Decoding errors are logged and returned as null, so callers see the same result as
            // for a missing body.
            null
        }
    }
}

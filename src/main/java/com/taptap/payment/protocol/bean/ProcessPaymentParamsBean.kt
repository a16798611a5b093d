package com.taptap.payment.protocol.bean

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * What a provider gets to process a trade: the chosen method and the backend's params for it.
 */
class ProcessPaymentParamsBean(
    val method: String,
    val methodType: PaymentMethodBean.Type,
    val methodParams: JsonElement?,
    val providerParams: JsonElement?,
) {
    /** The trade's pay page, `payUrl` of the provider params. */
    val payUrl: String?
        get() = (providerParams as? JsonObject)?.get("payUrl")?.jsonPrimitive?.contentOrNull
}

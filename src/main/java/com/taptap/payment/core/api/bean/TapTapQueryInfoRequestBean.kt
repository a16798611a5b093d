/*
 * PaymentSDKNetImpl.queryPayInfo encodes this bean whole; the defaults let the billing flow pass
 * only a transaction id.
 */
package com.taptap.payment.core.api.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Asks the backend for the pay info of an existing trade, paid with [method] (the trade's own
 * method when null).
 */
@Serializable
class TapTapQueryInfoRequestBean(
    val transactionId: String,
    val method: String? = null,
    val methodParams: JsonElement? = null,
) {
    /**
     * Declared in the body, so it is set after construction, yet it is still serialized because it
     * has a backing field.
     */
    var tradePaymentParams: JsonElement? = null
}

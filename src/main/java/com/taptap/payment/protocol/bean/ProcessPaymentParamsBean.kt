package com.taptap.payment.protocol.bean

import kotlinx.serialization.json.JsonElement

/**
 * What a provider gets to process a trade: the chosen method and the backend's params for it.
 */
class ProcessPaymentParamsBean(
    val method: String,
    val methodType: PaymentMethodBean.Type,
    val methodParams: JsonElement?,
    val providerParams: JsonElement?,
)

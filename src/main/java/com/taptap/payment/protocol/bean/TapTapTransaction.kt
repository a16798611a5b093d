/*
 * Only transactionId is required; every other field decodes as null when the reply leaves it out.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A trade as the backend reports it.
 */
@Serializable
class TapTapTransaction internal constructor(
    val transactionId: String,
    val referenceOrderId: String? = null,
    internal val businessType: PaymentBusinessType? = null,
    val method: PaymentMethodBean? = null,
    val price: JsonElement? = null,
    val description: String? = null,
    val extra: String? = null,
    val status: TransactionState? = null,
) {

    @Serializable
    enum class TransactionState(val code: String) {
        /**
         * Decoding matches enum names, so a "SUCCESS" string maps to SUCCESS; each code repeats
         * its name.
         */
        PROCESSING("PROCESSING"),
        SUCCESS("SUCCESS"),
        UNKNOWN("UNKNOWN");
    }
}

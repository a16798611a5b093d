/*
 * type decodes as null when absent; CHECKOUT_PAYMENT is its only value.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.Serializable

@Serializable
class PaymentMethodBean(val method: String, val type: Type? = null) {

    @Serializable
    enum class Type {
        CHECKOUT_PAYMENT
    }
}

/*
 * Decoded from the /payment/config reply; each method name keys a provider name and an isGeneric
 * flag.
 */
package com.taptap.payment.core.net.bean

import kotlinx.serialization.Serializable

/**
 * The backend's map of payment method to provider.
 */
@Serializable
class PaymentConfigBean(val methods: Map<String, ProviderInfo>) {

    @Serializable
    class ProviderInfo(val provider: String, val isGeneric: Boolean)
}

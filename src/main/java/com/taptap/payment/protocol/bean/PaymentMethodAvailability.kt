package com.taptap.payment.protocol.bean

/**
 * Payment method availability indicate
 */
sealed class PaymentMethodAvailability {

    /**
     * Available
     */
    object Available : PaymentMethodAvailability()

    /**
     * Unavailable
     *
     * @property reason [Reason]
     */
    data class Unavailable(val reason: Reason) : PaymentMethodAvailability()

    /**
     * Reason that payment methods unavailable
     * - [UNSUPPORTED] when the payment method is not supported
     * - [SANDBOX_NOT_SUPPORTED] when the payment method is not supported in sandbox
     * - [APP_NOT_INSTALLED] when app has not installed
     * - [UNAVAILABLE] when this payment method is not available
     */
    enum class Reason {
        /**
         * Unavailable carries exactly one of these; an exhaustive when over Reason must handle all
         * four values.
         */
        UNSUPPORTED, SANDBOX_NOT_SUPPORTED,
        APP_NOT_INSTALLED, UNAVAILABLE;
    }

}

/*
 * Fixed values 1 to 5; PaymentException may also carry backend codes outside this range.
 */
package com.taptap.payment.protocol.error

/**
 * Codes carried by [PaymentException].
 */
object ErrorCode {
    const val PAYMENT_FAILED = 1
    const val PAYMENT_CANCEL = 2
    const val NETWORK_ERROR = 3
    const val NOT_SUPPORT_PAYMENT = 4
    const val INTERNAL_SERVER_ERROR = 5
}

package com.taptap.payment.protocol.error

/**
 * A payment failure with one of the [ErrorCode] codes, or the backend's own code.
 */
class PaymentException(val code: Int, message: String) : Exception(message)

/*
 * The ErrorCode constants run from 1 to 5, so none of them equals OK.
 */
package com.taptap.payment.protocol.bean

/**
 * The outcome of a payment call: [OK], or an ErrorCode (or backend) code with its message.
 */
class TapPaymentResult(val code: Int, val message: String? = null) {

    companion object {
        const val OK = 0
    }
}

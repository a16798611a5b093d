/*
 * Sends throwable.toString(), which is the class name plus the message, as "payment_exception";
 * nothing goes out without an OpenLog service.
 */
package com.taptap.payment.protocol.utils

import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack

/**
 * Reports an exception of the payment module.
 */
fun report(throwable: Throwable) {
    TapPaymentTechnologyTrack.report("payment_exception", mapOf("exception" to throwable.toString()))
}

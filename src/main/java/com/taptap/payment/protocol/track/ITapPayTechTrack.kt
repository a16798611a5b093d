/*
 * TapPayTechTrack writes the end type and message into PaymentDuration's shared params, so they go
 * out with the next succeed or error report.
 */
package com.taptap.payment.protocol.track

/**
 * Technology tracking for payment pages, found through ServiceManager.
 */
interface ITapPayTechTrack {
    fun setPaymentDurationEndType(type: String, msg: String)
}

/** Records the end type on the running [TapPaymentTechnologyTrack.PaymentDuration]. */
class TapPayTechTrack : ITapPayTechTrack {
    override fun setPaymentDurationEndType(type: String, msg: String) {
        TapPaymentTechnologyTrack.PaymentDuration.setEndType(type, msg)
    }
}

/*
 * Four hooks for one payment's progress; only onFailure accepts a null transaction, so it can
 * report errors that have no trade to attach.
 */
package com.taptap.payment.core.api

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

/**
 * Follows one payment; every call comes on the main thread.
 */
interface TapTapPaymentListener {
    fun onCreated(transaction: TapTapTransaction)
    fun onProcess(transaction: TapTapTransaction)
    fun onSuccess(transaction: TapTapTransaction)
    fun onFailure(transaction: TapTapTransaction?, e: PaymentException)
}

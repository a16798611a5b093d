/*
 * Runs PaymentCoroutineScope.init() and then PaymentManager.init() under a lock, so concurrent
 * first calls initialise only once.
 */
package com.taptap.payment.core.initializer

import android.content.Context
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.core.utils.PaymentCoroutineScope

/**
 * Starts the payment core once.
 */
object TapPaymentCoreStarter {

    @Volatile
    private var hasInit = false

    fun hasInit(): Boolean = hasInit

    @Synchronized
    fun init(context: Context) {
        if (hasInit) return
        PaymentCoroutineScope.init()
        PaymentManager.init(context)
        // Set last, so if either init throws the flag stays false and a later call retries both.
        hasInit = true
    }
}

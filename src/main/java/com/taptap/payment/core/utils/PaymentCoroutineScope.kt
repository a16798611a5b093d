/*
 * Provides the payment coroutine scope: init() assigns paymentScope a new scope on the IO
 * dispatcher, and close() cancels that scope's Job along with its coroutines.
 */
package com.taptap.payment.core.utils

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal class PaymentCoroutineScope(val context: CoroutineContext) : Closeable, CoroutineScope {
    override val coroutineContext: CoroutineContext = context

    override fun close() {
        coroutineContext.cancel()
    }

    companion object {

        /**
         * SupervisorJob keeps one failed child coroutine from cancelling its siblings.
         */
        fun init() {
            paymentScope = PaymentCoroutineScope(Dispatchers.IO + SupervisorJob())
        }
    }

}

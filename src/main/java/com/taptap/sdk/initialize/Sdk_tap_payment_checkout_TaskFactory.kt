/*
 * Returns a new one-element list holding a Task for TapPaymentCheckoutInitializer that names
 * TapPaymentCoreInitializer, the task built by Sdk_tap_payment_core_TaskFactory, by fully
 * qualified name.
 */
package com.taptap.sdk.initialize

import com.taptap.payment.checkout.initializer.TapPaymentCheckoutInitializer
import com.taptap.sdk.startup.task.Task

class Sdk_tap_payment_checkout_TaskFactory {

    fun create(): List<Task> {
        val list = arrayListOf<Task>()
        list.add(Task("TapPaymentCheckoutInitializer", TapPaymentCheckoutInitializer::class.java, false, 0, setOf("com.taptap.payment.core.initializer.TapPaymentCoreInitializer")))

        return list
    }
}

/*
 * Returns a new one-element list holding a Task for TapIAPInitializers that names
 * TapPaymentCheckoutInitializer, built by Sdk_tap_payment_checkout_TaskFactory, by fully qualified
 * name.
 */
package com.taptap.sdk.initialize

import com.taptap.payment.iap.initializers.TapIAPInitializers
import com.taptap.sdk.startup.task.Task

class Sdk_tap_payment_iap_TaskFactory {

    fun create(): List<Task> {
        val list = arrayListOf<Task>()
        list.add(Task("TapIAPInitializers", TapIAPInitializers::class.java, false, 0, setOf("com.taptap.payment.checkout.initializer.TapPaymentCheckoutInitializer")))

        return list
    }
}

/*
 * Returns a new one-element list holding a Task for TapPaymentCoreInitializer that names
 * LoginInitializeTask by fully qualified name; the checkout factory's Task refers to this one.
 */
package com.taptap.sdk.initialize

import com.taptap.payment.core.initializer.TapPaymentCoreInitializer
import com.taptap.sdk.startup.task.Task

class Sdk_tap_payment_core_TaskFactory {

    fun create(): List<Task> {
        val list = arrayListOf<Task>()
        list.add(Task("TapPaymentCoreInitializer", TapPaymentCoreInitializer::class.java, false, 0, setOf("com.taptap.sdk.login.LoginInitializeTask")))

        return list
    }
}

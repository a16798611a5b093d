/*
 * Startup task for the payment core; runs after the first do nothing, because
 * TapPaymentCoreStarter checks its flag.
 */
package com.taptap.payment.core.initializer

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.startup.task.InitializeTask

class TapPaymentCoreInitializer : InitializeTask {
    override fun init(context: Context, options: TapTapSdkOptions) {
        TapPaymentCoreStarter.init(context)
    }
}

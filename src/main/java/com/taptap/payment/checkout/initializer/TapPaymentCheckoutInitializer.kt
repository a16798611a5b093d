/*
 * Startup task that passes the context, client id and region from the SDK options to
 * TapCheckoutStarter.init.
 */
package com.taptap.payment.checkout.initializer

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.startup.task.InitializeTask

class TapPaymentCheckoutInitializer : InitializeTask {
    override fun init(context: Context, options: TapTapSdkOptions) {
        TapCheckoutStarter.init(context, options.clientId, options.region)
    }
}

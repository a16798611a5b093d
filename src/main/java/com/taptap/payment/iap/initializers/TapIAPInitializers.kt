/*
 * Startup task passing the options' client id to TapIAPStarter, which keeps only the first one.
 */
package com.taptap.payment.iap.initializers

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.startup.task.InitializeTask

class TapIAPInitializers : InitializeTask {
    override fun init(context: Context, options: TapTapSdkOptions) {
        TapIAPStarter.init(options.clientId)
    }
}

/*
 * Holds checkout setup as process-wide state: the first init call stores the context, client id
 * and region, and later calls only log, keeping the first values.
 */
package com.taptap.payment.checkout.initializer

import android.content.Context
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import java.lang.ref.WeakReference

/**
 * Checkout 初始化管理
 */
object TapCheckoutStarter {

    const val TAG = "TapCheckoutInternal"

    /**
     * Until init runs, or once the context is collected, get() returns null.
     */
    var context: WeakReference<Context> = WeakReference(null)

    @Volatile
    private var hasInited: Boolean = false

    internal var clientId: String? = ""
    internal var region: RegionType = RegionType.GLOBAL

    fun hasInited(): Boolean = hasInited

    fun init(
        context: Context,
        clientId: String,
        region: RegionType
    ) {
        if (hasInited) {
            TapLogger.logd(TAG, "TapPaymentInternal has been inited")
        } else {
            // The flag is set before the fields, so hasInited() only says init began.
            hasInited = true
            this.context = WeakReference(context)
            this.clientId = clientId
            this.region = region
        }
    }
}

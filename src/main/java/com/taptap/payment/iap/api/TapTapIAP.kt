/*
 * Is the public entry point for in-app purchases. Builder.build() yields an instance only after
 * TapIAPStarter reports initialization. Each instance forwards queries, billing launches and
 * purchase finishing to its own TapTapIAPImpl, adding the client id from TapIAPStarter where the
 * call needs it.
 */
package com.taptap.payment.iap.api

import android.app.Activity
import com.taptap.payment.iap.impl.TapTapIAPImpl
import com.taptap.payment.iap.initializers.TapIAPStarter
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException

class TapTapIAP private constructor() {

    companion object {

        /**
         * Log tag for the initialization error in build().
         */
        var TAG = "TapPayment"

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

    }

    class Builder {

        private var allowHardware = true

        /**
         * Returns null instead of throwing when initialization has not happened, and logs the
         * error with a TapSdkNotInitializedException attached; callers must handle the null.
         */
        fun build(): TapTapIAP? {
            return if (TapIAPStarter.hasInited()) {
                val instance = TapTapIAP()
                instance.sdk.setAllowHardware(allowHardware)
                instance
            } else {
                TapLogger.loge(
                    TAG,
                    "TapPayment has not been initialized. Please call TapTapSdk.init(context, sdkOptions)",
                    TapSdkNotInitializedException("TapPayment has not been initialized. Please call TapTapSdk.init(context, sdkOptions)")
                )
                null
            }
        }

        /**
         * 是否使用硬件加速
         */
        fun imageAllowHardware(imageAllowHardware: Boolean = true): Builder {
            // Only stored here; the value reaches the SDK object when build() succeeds.
            allowHardware = imageAllowHardware
            return this
        }

    }

    private val sdk = TapTapIAPImpl()

    fun queryUnfinishedPurchaseAsync(listener: PurchasesResponseListener) {
        // The client id is read from TapIAPStarter on every call rather than kept by this
        // instance.
        sdk.queryUnfinishedPurchaseAsync(TapIAPStarter.getClientId(), listener)
    }

    fun launchBillingFlow(
            activity: Activity,
            params: BillingFlowParams,
            listener: PurchaseUpdatedListener?
    ): TapPaymentResult {
        return sdk.launchBillingFlow(activity, params, listener)
    }

    fun queryProductDetailsAsync(
            params: QueryProductDetailsParams,
            listener: ProductDetailsResponseListener
    ) {
        sdk.queryProductDetailsAsync(params, TapIAPStarter.getClientId(), listener)
    }

    fun finishPurchaseAsync(
            params: FinishPurchaseParams,
            listener: FinishPurchaseResponseListener
    ) {
        // No client id is passed here, unlike the query methods.
        sdk.finishPurchaseAsync(params, listener)
    }

}

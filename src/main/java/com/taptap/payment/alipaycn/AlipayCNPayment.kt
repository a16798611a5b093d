/*
 * register keeps the activity only weakly; processPayment starts AlipayCNWebActivity from it on
 * the main thread and suspends until the file-level alipayCNResultCallback is called. A null
 * throwable becomes Result.success, and any other value is returned as the failure. That slot
 * holds one callback, so only one payment waits at a time and setting it replaces any earlier one.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.Intent
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodAvailability
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

/**
 * The `alipay_cn` provider: pays the trade's pay URL (`payUrl` of the provider params) in
 * AlipayCNWebActivity and completes from [alipayCNResultCallback].
 */
class AlipayCNPayment : IPayment {

    private var activity = WeakReference<Activity>(null)

    override fun getProvider(): String = "alipay_cn"

    /**
     * Sends no extra trade-creation params and ignores backend params; the pay URL arrives later
     * in ProcessPaymentParamsBean.
     */
    override fun getTradeCreationParams(): JsonElement? = null

    override fun setParams(params: JsonElement?) {}

    override fun register(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    override fun preparePayment() {}

    override suspend fun processPayment(
        transaction: TapTapTransaction,
        params: ProcessPaymentParamsBean
    ): Result<Unit> {
        val activity = activity.get()
            ?: return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "No activity to pay in"))
        val throwable = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                alipayCNResultCallback = AlipayCNResultCallback { t ->
                    alipayCNResultCallback = null
                    // Resumed only after the slot was cleared, so a report read from the slot
                    // later can't resume this continuation a second time.
                    continuation.resume(t)
                }
                continuation.invokeOnCancellation { alipayCNResultCallback = null }
                // Started only after the slot is set, so a result reported by the activity always
                // finds this callback.
                activity.startActivity(
                    Intent(activity, AlipayCNWebActivity::class.java)
                        .putExtra(AlipayCNWebActivity.EXTRA_ALIPAY_PAY_URL, params.payUrl)
                )
            }
        }
        return if (throwable == null) Result.success(Unit) else Result.failure(throwable)
    }

    override fun checkPaymentMethodAvailability(method: String): PaymentMethodAvailability =
        PaymentMethodAvailability.Available
}

/*
 * register stores the activity weakly. processPayment starts a browsable VIEW intent for payUrl
 * from that activity and suspends on the main thread until TapActivityLifecycleTracker reports
 * that very activity resumed. The lifecycle listener is added before the browser opens and is
 * removed on resume or on cancellation, so each payment's listener leaves the tracker when its
 * wait ends.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodAvailability
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

/**
 * The plainest checkout, for a method without its own provider: opens the trade's pay page
 * (`payUrl` of the provider params) in the browser and returns once the player is back in the game's
 * activity. The backend then confirms whether it was paid.
 */
class GenericPayment : IPayment {

    /**
     * Empty until register is called, and cleared if the activity is collected; in either case
     * processPayment fails at once.
     */
    private var activity = WeakReference<Activity>(null)

    override fun getProvider(): String = "generic"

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
        val payUrl = params.payUrl
        val activity = activity.get()
        // A null or empty payUrl fails the same way as a missing activity, before any listener is
        // registered.
        if (payUrl.isNullOrEmpty() || activity == null) {
            return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "No pay page for ${transaction.transactionId}"))
        }
        // Waits until the player is back in the game's activity, so the confirmation that follows
        // reads what the payer did on the page.
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                val back = object : TapActivityLifecycleCallbacks {
                    override fun onActivityResumed(resumed: Activity) {
                        // Identity check: when other activities of the app resume, the wait goes
                        // on.
                        if (resumed !== activity) return
                        // Unregistered before resuming, so a later resume can't resume the
                        // continuation twice, which would throw.
                        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this)
                        continuation.resume(Unit)
                    }
                }
                TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(back)
                continuation.invokeOnCancellation { TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(back) }
                // If no app can handle the URL, startActivity throws ActivityNotFoundException,
                // which leaves processPayment as an exception rather than a failed Result.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)).addCategory(Intent.CATEGORY_BROWSABLE))
            }
        }
        return Result.success(Unit)
    }

    override fun checkPaymentMethodAvailability(method: String): PaymentMethodAvailability =
        PaymentMethodAvailability.Available
}

/*
 * PaymentDuration is one shared record. startWithPaymentMethod clears it and stamps the start, and
 * the step methods store the milliseconds since start as strings. succeed or error then add the
 * result and duration, report a copy as "payment_duration" and clear the record. Only one payment
 * is timed at a time, so a new start discards an unreported record.
 */
package com.taptap.payment.protocol.track

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * Technology tracking of the payment module, sent as business logs through OpenLog.
 */
object TapPaymentTechnologyTrack {

    private const val MODULE = "TapPayment"
    private const val VERSION = "1.0"

    /**
     * Lazy, and null when ServiceManager has no OpenLogService; report then sends nothing.
     */
    private val openlog by lazy {
        ServiceManager.getService(OpenLogService::class.java)?.obtainOpenlog(MODULE, VERSION)
    }

    internal fun report(action: String, params: Map<String, String>) {
        openlog?.reportBusinessLog(action, params)
    }

    /**
     * Times one payment: start, trade creation, confirmation, end.
     */
    object PaymentDuration {
        private val params = mutableMapOf<String, String>()
        /**
         * Zero before any start, so elapsed() then returns the whole clock value.
         */
        private var startTime = 0L

        /**
         * Example: a start at 10000 ms and a call at 12500 ms store "2500".
         */
        private fun elapsed() = (TapTime.getCurrentTimeInMillis() - startTime).toString()

        @Synchronized
        fun startWithPaymentMethod(method: String, provider: String, referenceOrderId: String?) {
            params.clear()
            startTime = TapTime.getCurrentTimeInMillis()
            params["method"] = method
            params["provider"] = provider
            // Map values are non-null, so a missing id is stored as an empty string.
            params["reference_order_id"] = referenceOrderId ?: ""
        }

        @Synchronized
        fun createOrderStartTime() {
            params["create_order_start"] = elapsed()
        }

        @Synchronized
        fun setTransactionId(transactionId: String) {
            params["transaction_id"] = transactionId
        }

        @Synchronized
        fun confirmPurchaseRequestTime() {
            params["confirm_purchase_start"] = elapsed()
        }

        @Synchronized
        fun setEndType(type: String, msg: String) {
            params["end_type"] = type
            params["end_msg"] = msg
        }

        fun succeed() = end("success", null)

        fun error(msg: String, e: Throwable) = end("error", "$msg: ${e.message}")

        @Synchronized
        private fun end(result: String, msg: String?) {
            params["result"] = result
            params["duration"] = elapsed()
            msg?.let { params["error"] = it }
            // toMap makes a copy, so the clear below doesn't empty what was reported.
            report("payment_duration", params.toMap())
            params.clear()
        }
    }
}

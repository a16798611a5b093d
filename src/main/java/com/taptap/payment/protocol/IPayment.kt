/*
 * Both providers shown keep the activity from register weakly and suspend in processPayment until
 * the user is done. A failed Result carries either a PaymentException or the throwable the
 * provider received.
 */
package com.taptap.payment.protocol

import android.app.Activity
import com.taptap.payment.protocol.bean.PaymentMethodAvailability
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.json.JsonElement

/**
 * A payment provider. Implementations are listed under META-INF/services and registered by
 * PaymentManager under [getProvider].
 */
interface IPayment {

    /**
     * Registration key, e.g. "generic" for GenericPayment and "alipay_cn" for AlipayCNPayment.
     */
    fun getProvider(): String

    /** Sent along when a trade is created for this provider. */
    fun getTradeCreationParams(): JsonElement?

    /** The provider's params from the backend. */
    fun setParams(params: JsonElement?)

    fun register(activity: Activity)

    fun preparePayment()

    /** Takes the user through the provider's payment; the backend confirms the result after it. */
    suspend fun processPayment(transaction: TapTapTransaction, params: ProcessPaymentParamsBean): Result<Unit>

    /**
     * Both providers shown answer Available for every method.
     */
    fun checkPaymentMethodAvailability(method: String): PaymentMethodAvailability
}

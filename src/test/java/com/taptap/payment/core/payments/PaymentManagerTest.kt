package com.taptap.payment.core.payments

import android.app.Activity
import com.taptap.payment.RecordingListener
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.payInfo
import com.taptap.payment.payUrlOf
import com.taptap.payment.price
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodAvailability.Available
import com.taptap.payment.protocol.bean.PaymentMethodAvailability.Reason
import com.taptap.payment.protocol.bean.PaymentMethodAvailability.Unavailable
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.runOffMain
import com.taptap.payment.startSdk
import com.taptap.sdk.stub.backend.PaymentRoutes
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentManagerTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        startSdk()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun payWithMethodCreatesTradeAndSucceedsOnlyOncePaid() {
        val unpaid = RecordingListener()
        val result = runOffMain { PaymentManager.pay(payInfo(host, "bank_transfer"), unpaid) }
        assertEquals(listOf("created", "process", "failure 1 Trade is not paid"), unpaid.events)
        assertEquals("Trade is not paid", result.exceptionOrNull()?.message)
        // An unmapped method goes to the generic checkout, which opens the trade's pay page.
        val trade = PaymentRoutes.trades.getValue(unpaid.last!!.transactionId)
        assertEquals(listOf("GAME", "order-1", price), listOf(trade.businessType, trade.referenceOrderId, trade.price))
        assertEquals(payUrlOf(trade.transactionId), shadowOf(host).nextStartedActivity.dataString)

        val paying = object : RecordingListener() {
            override fun onProcess(transaction: TapTapTransaction) {
                super.onProcess(transaction)
                PaymentRoutes.markPaid(transaction.transactionId)
            }
        }
        val paid = runOffMain { PaymentManager.pay(payInfo(host, "bank_transfer"), paying) }
        assertEquals(listOf("created", "process", "success SUCCESS"), paying.events)
        assertEquals(paying.last!!.transactionId, paid.getOrThrow().transactionId)

        // stripe_card maps to "stripe", which no provider registers.
        val unsupported = RecordingListener()
        runOffMain { PaymentManager.pay(payInfo(host, "stripe_card"), unsupported) }
        assertEquals(listOf("failure 4 Unsupported method: stripe_card"), unsupported.events)
        assertEquals(2, PaymentRoutes.trades.size)
    }

    @Test
    fun payFromQueriedOrder() {
        val id = PaymentRoutes.createTrade("order-2", null, price)
        val unpaid = RecordingListener()
        runOffMain { PaymentManager.pay(host, TapTapQueryInfoRequestBean(id, "bank_transfer"), unpaid) }
        assertEquals(listOf("process", "failure 1 Trade is not paid"), unpaid.events)

        // Already paid: the server's SUCCESS skips processing.
        PaymentRoutes.markPaid(id)
        val paid = RecordingListener()
        runOffMain { PaymentManager.pay(host, TapTapQueryInfoRequestBean(id), paid) }
        assertEquals(listOf("success SUCCESS"), paid.events)

        val noMethod = RecordingListener()
        val bare = PaymentRoutes.createTrade("order-3", null, price)
        runOffMain { PaymentManager.pay(host, TapTapQueryInfoRequestBean(bare), noMethod) }
        assertEquals(listOf("failure 1 Transaction method or price is null"), noMethod.events)
    }

    @Test
    fun methodAvailability() {
        val asked = mutableListOf<String>()
        PaymentManager.registerPayment(object : IPayment by GenericPayment() {
            override fun getProvider() = "braintree"
            override fun checkPaymentMethodAvailability(method: String) =
                Unavailable(Reason.APP_NOT_INSTALLED).also { asked += method }
        })
        assertEquals(Unavailable(Reason.APP_NOT_INSTALLED), PaymentManager.checkPaymentMethodAvailability("PayPal"))
        assertEquals(listOf("PayPal"), asked)
        assertEquals(Available, PaymentManager.checkPaymentMethodAvailability("alipay_cn_app"))
        assertEquals(Unavailable(Reason.UNSUPPORTED), PaymentManager.checkPaymentMethodAvailability("bank_transfer"))
        assertEquals(Unavailable(Reason.UNSUPPORTED), PaymentManager.checkPaymentMethodAvailability("stripe_card"))
    }
}

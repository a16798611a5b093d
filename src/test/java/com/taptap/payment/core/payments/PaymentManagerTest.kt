/*
 * Tests PaymentManager.pay end to end against the stub backend. A method that maps to no
 * registered provider goes through the generic checkout. The checkout creates a trade, opens its
 * cashier page and confirms with the server once the host resumes. setUp starts a fresh SDK and
 * host for each test. payThroughPage plays the page visit through payOnPage, while runOffMain
 * covers payments that end without a page.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Intent
import com.taptap.payment.RecordingListener
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.payInfo
import com.taptap.payment.payOnPage
import com.taptap.payment.payUrlOf
import com.taptap.payment.price
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentMethodAvailability.Available
import com.taptap.payment.protocol.bean.PaymentMethodAvailability.Reason
import com.taptap.payment.protocol.bean.PaymentMethodAvailability.Unavailable
import com.taptap.payment.runOffMain
import com.taptap.payment.startSdk
import com.taptap.sdk.stub.backend.PaymentRoutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PaymentManagerTest {
    /**
     * Rebuilt before each test so started-activity records do not carry over.
     */
    private lateinit var host: ActivityController<Activity>

    @Before
    fun setUp() {
        startSdk()
        host = Robolectric.buildActivity(Activity::class.java).setup()
    }

    /** Runs [pay] through the generic checkout: [onPage] runs while its pay page shows. */
    private fun <T> payThroughPage(pay: suspend () -> T, onPage: (page: Intent) -> Unit): T {
        // pay suspends until the player is back, so it runs on IO while payOnPage drives the main
        // looper; await then returns the result or rethrows.
        val payment = CoroutineScope(Dispatchers.IO).async { pay() }
        payOnPage(host, payment::isCompleted, onPage)
        return runBlocking { payment.await() }
    }

    @Test
    fun payWithMethodCreatesTradeAndSucceedsOnlyOncePaid() {
        // An unmapped method goes to the generic checkout, which opens the trade's pay page and
        // confirms once the player is back in the game.
        val unpaid = RecordingListener()
        val result = payThroughPage({ PaymentManager.pay(payInfo(host.get(), "bank_transfer"), unpaid) }) { page ->
            assertEquals(payUrlOf(unpaid.last!!.transactionId), page.dataString)
        }
        assertEquals(listOf("created", "process", "failure 1 Trade is not paid"), unpaid.events)
        assertEquals("Trade is not paid", result.exceptionOrNull()?.message)
        // The backend's trade keeps the request's business type, order id and price.
        val trade = PaymentRoutes.trades.getValue(unpaid.last!!.transactionId)
        assertEquals(listOf("GAME", "order-1", price), listOf(trade.businessType, trade.referenceOrderId, trade.price))

        // The payer pays on the page before coming back.
        val paying = RecordingListener()
        val paid = payThroughPage({ PaymentManager.pay(payInfo(host.get(), "bank_transfer"), paying) }) { page ->
            PaymentRoutes.markPaid(page.data!!.lastPathSegment!!)
        }
        assertEquals(listOf("created", "process", "success SUCCESS"), paying.events)
        assertEquals(paying.last!!.transactionId, paid.getOrThrow().transactionId)

        // stripe_card maps to "stripe", which no provider registers.
        val unsupported = RecordingListener()
        // Fails before any trade is made: there is a single failure event and the trade count
        // stays at the two created above.
        runOffMain { PaymentManager.pay(payInfo(host.get(), "stripe_card"), unsupported) }
        assertEquals(listOf("failure 4 Unsupported method: stripe_card"), unsupported.events)
        assertEquals(2, PaymentRoutes.trades.size)
    }

    @Test
    fun payFromQueriedOrder() {
        // The trade is created directly on the backend, with no method.
        val id = PaymentRoutes.createTrade("order-2", null, price)
        val unpaid = RecordingListener()
        // Paying a queried order gives no "created" event, because the trade already exists.
        payThroughPage({ PaymentManager.pay(host.get(), TapTapQueryInfoRequestBean(id, "bank_transfer"), unpaid) }) {}
        assertEquals(listOf("process", "failure 1 Trade is not paid"), unpaid.events)

        // Already paid: the server's SUCCESS skips processing.
        PaymentRoutes.markPaid(id)
        val paid = RecordingListener()
        // No method is given, but the trade is already SUCCESS, so only success is reported.
        runOffMain { PaymentManager.pay(host.get(), TapTapQueryInfoRequestBean(id), paid) }
        assertEquals(listOf("success SUCCESS"), paid.events)

        val noMethod = RecordingListener()
        val bare = PaymentRoutes.createTrade("order-3", null, price)
        // Neither the request nor the trade names a method, so pay fails with code 1 and no
        // process step.
        runOffMain { PaymentManager.pay(host.get(), TapTapQueryInfoRequestBean(bare), noMethod) }
        assertEquals(listOf("failure 1 Transaction method or price is null"), noMethod.events)
    }

    @Test
    fun methodAvailability() {
        val asked = mutableListOf<String>()
        // Registers a braintree provider that answers APP_NOT_INSTALLED and records which method
        // it was asked about.
        PaymentManager.registerPayment(object : IPayment by GenericPayment() {
            override fun getProvider() = "braintree"
            override fun checkPaymentMethodAvailability(method: String) =
                Unavailable(Reason.APP_NOT_INSTALLED).also { asked += method }
        })
        // PayPal maps to braintree, so the manager asks that provider and returns its answer.
        assertEquals(Unavailable(Reason.APP_NOT_INSTALLED), PaymentManager.checkPaymentMethodAvailability("PayPal"))
        assertEquals(listOf("PayPal"), asked)
        assertEquals(Available, PaymentManager.checkPaymentMethodAvailability("alipay_cn_app"))
        // bank_transfer, which is unmapped, and stripe_card, which maps to an unregistered
        // provider, both report UNSUPPORTED, even though bank_transfer pays through the generic
        // checkout above.
        assertEquals(Unavailable(Reason.UNSUPPORTED), PaymentManager.checkPaymentMethodAvailability("bank_transfer"))
        assertEquals(Unavailable(Reason.UNSUPPORTED), PaymentManager.checkPaymentMethodAvailability("stripe_card"))
    }
}

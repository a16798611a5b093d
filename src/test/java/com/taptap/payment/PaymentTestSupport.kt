/*
 * These helpers start the stub store backend and the SDK, build pay requests, and pump
 * Robolectric's main looper while payment work runs on other threads. idleUntil is the loop the
 * other helpers are built on. payOnPage waits for the pay page and plays the player leaving and
 * coming back. runOffMain runs a suspend block on Dispatchers.IO until it completes.
 * RecordingListener turns listener callbacks into strings that the tests compare whole.
 */
package com.taptap.payment

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.http.TapHttpClient
import com.taptap.sdk.stub.backend.StoreBackend
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertFalse
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * This one price is sent with every pay request and is compared against the price of each trade
 * the backend records.
 */
internal val price = buildJsonObject {
    put("amount", "6.00")
    put("currency", "CNY")
}

/** The backend started and emptied, then the SDK started as the game starts it. */
internal fun startSdk(): Application {
    val app = RuntimeEnvironment.getApplication()
    // reset empties the backend's routes, so counts such as the two trades asserted in
    // PaymentManagerTest start from zero.
    StoreBackend.start().reset()
    TapTapSdk.init(app, TapTapSdkOptions("client-1", RegionType.CN))
    return app
}

/**
 * Reads the base URL from the HTTP client's system property, so the expected page URL follows
 * whatever address the backend uses, e.g. "<base>/cashier/T1".
 */
internal fun payUrlOf(transactionId: String) = "${System.getProperty(TapHttpClient.BASE_URL_PROPERTY)}/cashier/$transactionId"

/**
 * Order id "order-1", business type GAME and checkout payment are fixed here, and the tests assert
 * them back from the stored trade.
 */
internal fun payInfo(activity: Activity, method: String) = TapTapPayInfoBean(
    activity, "order-1", PaymentBusinessType.GAME, method, PaymentMethodBean.Type.CHECKOUT_PAYMENT,
    null, price, "100 gems", null
)

/** Idles the main looper, as the app's main thread runs, until [done]. */
internal fun idleUntil(done: () -> Boolean) {
    // Ten-second limit, after which check throws IllegalStateException with "Timed out".
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // done is read before idling and the loop returns only after that idle, so main-thread
        // work posted by whatever made done true still runs.
        val finished = done()
        shadowOf(Looper.getMainLooper()).idle()
        if (finished) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        // A short sleep lets the background threads move on between idles.
        Thread.sleep(5)
    }
}

/**
 * Waits for the pay page that [host] opens, checks that the payment has not ended while the page
 * shows, runs [onPage] on it, then brings the player back to [host] and waits for [ended].
 */
internal fun payOnPage(host: ActivityController<out Activity>, ended: () -> Boolean, onPage: (page: Intent) -> Unit) {
    var page: Intent? = null
    // nextStartedActivity consumes the recorded start, so the intent is kept in page for onPage.
    idleUntil { shadowOf(host.get()).nextStartedActivity?.also { page = it } != null }
    // Pausing the host stands for the player leaving for the page. The sleep and idle give the
    // payment time to end too early, which the next assertion would catch.
    host.pause()
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()
    assertFalse("Ended before the player was back", ended())
    // page is not null here because idleUntil returned only after setting it.
    onPage(page!!)
    // Resuming is the player coming back, after which the payment can confirm with the server and
    // end.
    host.resume()
    idleUntil(ended)
}

/** Runs [block] off the main thread while the main looper runs. */
internal fun <T> runOffMain(block: suspend () -> T): T {
    // The block runs on IO while this thread pumps the main looper, so work the block posts to
    // main still gets run. runBlocking then only collects the finished result or rethrows its
    // exception.
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    idleUntil { result.isCompleted }
    return runBlocking { result.await() }
}

/** Records a payment's listener calls in order. */
internal open class RecordingListener : TapTapPaymentListener {
    /**
     * Uses a copy-on-write list because callbacks can arrive on threads other than the test's.
     */
    val events = CopyOnWriteArrayList<String>()
    /**
     * Set by onCreated and replaced by onSuccess. onProcess and onFailure leave it unchanged.
     */
    var last: TapTapTransaction? = null

    override fun onCreated(transaction: TapTapTransaction) {
        events += "created"
        last = transaction
    }

    override fun onProcess(transaction: TapTapTransaction) {
        events += "process"
    }

    override fun onSuccess(transaction: TapTapTransaction) {
        // Records the final status, e.g. "success SUCCESS".
        events += "success ${transaction.status}"
        last = transaction
    }

    override fun onFailure(transaction: TapTapTransaction?, e: PaymentException) {
        // Records the code and message, e.g. "failure 1 Trade is not paid".
        events += "failure ${e.code} ${e.message}"
    }
}

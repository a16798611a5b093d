/*
 * Tests the web page activity that the alipay_cn_app method opens. The first test pays through
 * PaymentManager on IO and catches the started intent. It builds the page from that intent and
 * checks that navigation inside the page is sent outside as ACTION_VIEW. It then checks that
 * coming back finishes the page and the payment fails as unpaid. The second test sets the
 * module-level alipayCNResultCallback and checks what is reported for a missing URL, for load
 * errors through both onReceivedError forms, and for a link no app handles.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.taptap.payment.RecordingListener
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.idleUntil
import com.taptap.payment.payInfo
import com.taptap.payment.payUrlOf
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.startSdk
import com.taptap.sdk.stub.backend.PaymentRoutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlipayCNWebActivityTest {

    @Test
    @Suppress("DEPRECATION")
    fun alipayProviderPaysTradeUrlInPageAndReturnFromOutsideEndsIt() {
        // The backend starts empty, so the single trade read below is the one this payment
        // created.
        startSdk()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = RecordingListener()
        // pay suspends until the page ends, so it runs on IO while idleUntil drives the main
        // looper.
        val payment = CoroutineScope(Dispatchers.IO).async { PaymentManager.pay(payInfo(host, "alipay_cn_app"), listener) }
        var started: Intent? = null
        idleUntil { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        // The started intent must carry this trade's cashier URL under EXTRA_ALIPAY_PAY_URL.
        val url = payUrlOf(PaymentRoutes.trades.values.single().transactionId)
        assertEquals(AlipayCNWebActivity::class.java.name, started!!.component?.className)
        assertEquals(url, started!!.getStringExtra(AlipayCNWebActivity.EXTRA_ALIPAY_PAY_URL))

        val page = Robolectric.buildActivity(AlipayCNWebActivity::class.java, started).setup()
        val webView = page.get().findViewById<WebView>(R.id.web_view)
        // The page loads the URL from the extra as part of setup.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The Alipay SDK, offline, does not take the page's navigation: it opens outside, and
        // coming back ends the page.
        val next = "$url/confirm?step=2"
        // Returning true means the WebView does not load next itself; instead the page starts an
        // ACTION_VIEW intent for it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(next)))
        val outside = shadowOf(page.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to next, outside.action to outside.dataString)
        // pause followed by resume is the return from the outside app, and it finishes the page.
        page.pause().resume()
        assertTrue(page.get().isFinishing)
        idleUntil { payment.isCompleted }
        // The trade was never paid, so the confirmation after the page fails with code 1.
        assertEquals(listOf("created", "process", "failure 1 Trade is not paid"), listener.events)
    }

    /**
     * A minimal request to feed the page's WebViewClient. mainFrame decides whether an error
     * counts as the page's own failure.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    @Suppress("DEPRECATION")
    fun emptyUrlAndLoadErrorEndThroughCallback() {
        // Collects every Throwable the callback receives, in order.
        val ends = mutableListOf<Throwable?>()
        alipayCNResultCallback = AlipayCNResultCallback { ends += it }
        // Without EXTRA_ALIPAY_PAY_URL the page finishes at once, which gives the first entry,
        // PAYMENT_FAILED.
        val empty = Robolectric.buildActivity(AlipayCNWebActivity::class.java).setup().get()
        assertTrue(empty.isFinishing)

        val url = "https://cashier.invalid/h5"
        val page = Robolectric.buildActivity(
            AlipayCNWebActivity::class.java,
            Intent().putExtra(AlipayCNWebActivity.EXTRA_ALIPAY_PAY_URL, url)
        ).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        // The deprecated four-argument onReceivedError finishes the page and reports
        // NETWORK_ERROR, the second entry.
        shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url)
        assertTrue(page.isFinishing)

        // On current versions: a failed image leaves the page be; the page failing ends it once.
        // A link that no app opens is dropped.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val current = Robolectric.buildActivity(
            AlipayCNWebActivity::class.java,
            Intent().putExtra(AlipayCNWebActivity.EXTRA_ALIPAY_PAY_URL, url)
        ).setup().get()
        val view = current.findViewById<WebView>(R.id.web_view)
        val client = shadowOf(view).webViewClient
        val offline = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        // Even with no app found, shouldOverrideUrlLoading returns true and adds nothing to ends.
        assertTrue(client.shouldOverrideUrlLoading(view, request("nohandler://pay")))
        // An error on a sub-resource (mainFrame false) leaves the page open.
        client.onReceivedError(view, request("$url/logo.png", mainFrame = false), offline)
        assertFalse(current.isFinishing)
        // A main-frame error finishes the page and adds the third entry.
        client.onReceivedError(view, request(url), offline)
        assertTrue(current.isFinishing)
        // Only three entries: empty URL, deprecated error and main-frame error; the dropped link
        // and the image error add none.
        assertEquals(
            listOf(ErrorCode.PAYMENT_FAILED to "Payment failed", ErrorCode.NETWORK_ERROR to "Network error, please try again",
                ErrorCode.NETWORK_ERROR to "Network error, please try again"),
            ends.map { (it as PaymentException).code to it.message }
        )
    }
}

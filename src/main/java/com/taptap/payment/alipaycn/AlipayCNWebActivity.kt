/*
 * Runs an Alipay payment page inside a WebView and reports one outcome through
 * alipayCNResultCallback before closing. onCreate loads the URL from the intent extra. Each
 * navigation the page attempts goes first to the Alipay SDK interceptor, and paramsPayResult turns
 * the SDK's result code into null for success or a PaymentException. Navigations the SDK declines
 * are handed to another app, and coming back from that app counts as success in onResume. A
 * main-frame load error ends the flow as a network error.
 */
package com.taptap.payment.alipaycn

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.taptap.payment.protocol.R as BaseR
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.servicemanager.ServiceManager

class AlipayCNWebActivity : Activity() {

    companion object {
        /**
         * Intent extra key for the payment page URL; if the value is missing or empty, onCreate
         * fails the flow at once.
         */
        const val EXTRA_ALIPAY_PAY_URL: String = "alipayurl"
    }

    /**
     * Set only after an external app has actually started, so the first onResume after launch does
     * not end the flow.
     */
    private var isGotoWeb: Boolean = false
    private val payTask: PayTask by lazy(LazyThreadSafetyMode.NONE) { PayTask(this) }
    private val techTrack: ITapPayTechTrack? by lazy {
        ServiceManager.getService(ITapPayTechTrack::class.java)
    }
    private var webView: WebView? = null

    /**
     * Returns whether the SDK took over the URL. When it does, its result arrives later in the
     * callback, and the network-error text passed here becomes the message for unrecognised codes.
     * A null result model gives a null code, which falls to the else branch.
     */
    private fun getCanInterceptedPay(url: String): Boolean {
        return payTask.payInterceptorWithUrl(
            url,
            true,
            object : H5PayCallback {
                override fun onPayResult(result: H5PayResultModel?) {
                    paramsPayResult(
                        result?.resultCode,
                        getString(BaseR.string.page_purchase_on_network_error)
                    )
                }
            }
        )
    }

    private fun loadUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // With no app for the URL the navigation is dropped and the page stays.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return
        }
        isGotoWeb = true
    }


    /**
     * Maps an SDK result code to what is returned: 9000, 6004 and 8000 count as success (null),
     * 6001 is a cancel, 6002 is a network error, and anything else, including null, is a failure.
     * Example: code "4000" with msg set records "alipay_cn_pay_failed" and returns PAYMENT_FAILED
     * carrying msg.
     */
    private fun paramsPayResult(code: String?, msg: String?) {
        val paymentException: PaymentException? = when (code) {
            "9000" -> null
            "6004" -> null
            "8000" -> null
            "6001" -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_cancel",
                    msg ?: ""
                )
                PaymentException(
                    ErrorCode.PAYMENT_CANCEL,
                    getString(BaseR.string.page_purchase_on_payment_canceled)
                )
            }

            "6002" -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_failed",
                    msg ?: ""
                )
                PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    getString(BaseR.string.page_purchase_on_network_error)
                )
            }

            else -> {
                techTrack?.setPaymentDurationEndType(
                    "alipay_cn_pay_failed",
                    msg ?: ""
                )
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    msg ?: getString(BaseR.string.page_purchase_on_payment_failed)
                )
            }
        }
        returnResult(paymentException)
    }

    /**
     * Passes the outcome to alipayCNResultCallback when it is set, with null meaning success, then
     * closes the activity.
     */
    private fun returnResult(throwable: Throwable?) {
        alipayCNResultCallback?.onResult(throwable)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.activity_alipay_web)
        val url = intent.getStringExtra(EXTRA_ALIPAY_PAY_URL)

        // Checked before the WebView is touched, so a bad extra never loads anything.
        if (url.isNullOrEmpty()) {
            returnResult(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    getString(BaseR.string.page_purchase_on_payment_failed)
                )
            )
            return
        }

        webView = findViewById(R.id.web_view)
        webView?.run {
            setBackgroundColor(Color.TRANSPARENT)
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.javaScriptEnabled = true
            // Inside run this resolves to WebView.loadUrl, not the activity's own loadUrl, so the
            // payment page opens in place.
            loadUrl(url)
            webViewClient = object : WebViewClient() {
                // Overload for older platform versions. Both overrides return true, so the WebView
                // never follows a navigation by itself: the URL either goes to the SDK or out to
                // another app.
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (!getCanInterceptedPay(url ?: "")) {
                        this@AlipayCNWebActivity.loadUrl(url ?: "")
                    }
                    return true
                }

                @Deprecated("Deprecated in Java")
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    // Any error reported through this older overload ends the flow as a network
                    // error, whatever resource failed.
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    returnResult(
                        PaymentException(
                            ErrorCode.NETWORK_ERROR,
                            getString(BaseR.string.page_purchase_on_network_error)
                        )
                    )
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Only the page itself failing ends the flow, once: a failed image or script
                    // does not, and the base class, which would report the page's failure again
                    // through the overload above, is not called.
                    if (request?.isForMainFrame != true) return
                    returnResult(
                        PaymentException(
                            ErrorCode.NETWORK_ERROR,
                            getString(BaseR.string.page_purchase_on_network_error)
                        )
                    )
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // A null request becomes an empty URL, which is still offered to the SDK and
                    // then to another app.
                    if (!getCanInterceptedPay(request?.url?.toString() ?: "")) {
                        this@AlipayCNWebActivity.loadUrl(request?.url?.toString() ?: "")
                    }
                    return true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // True only when the user returns from the app opened by loadUrl, and that is reported as
        // success without any result code.
        if (isGotoWeb) {
            returnResult(null)
        }
    }
}

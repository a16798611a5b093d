/*
 * One global slot through which AlipayCNWebActivity reports back to the payment coroutine that
 * launched it.
 */
package com.taptap.payment.alipaycn

/**
 * Told how AlipayCNWebActivity ended: null when the page flow finished, else the failure.
 */
fun interface AlipayCNResultCallback {
    fun onResult(throwable: Throwable?)
}

/** Set by the provider that starts AlipayCNWebActivity. */
var alipayCNResultCallback: AlipayCNResultCallback? = null

/*
 * Declares the single notification for a licence check that has passed.
 */
package com.taptap.sdk.license

/**
 * 授权状态监听
 */
interface TapTapLicenseCallback {
    fun onLicenseSuccess()
}

/*
 * Supplies the store app package used outside mainland China and opens it through openStoreApp. A
 * null activity opens nothing.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity

/**
 * The store client app outside mainland China.
 */
class GlobalIabService(private val activity: Activity?) : AbsIabService(activity) {

    // Read from AbsIabService's init, so it returns a constant.
    override fun getPackageName(): String = "com.taptap.global"

    override fun openTapTap() = openStoreApp(activity, getPackageName())
}

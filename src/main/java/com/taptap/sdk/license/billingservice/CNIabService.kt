/*
 * Supplies the mainland store app's package and opens that app through openStoreApp, which opens
 * nothing when the package has no launch intent.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity

/**
 * The store client app for mainland China.
 */
class CNIabService(private val activity: Activity?) : AbsIabService(activity) {

    // Read from AbsIabService's init, so it returns a constant.
    override fun getPackageName(): String = "com.taptap"

    override fun openTapTap() = openStoreApp(activity, getPackageName())
}

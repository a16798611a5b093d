package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.Intent

/**
 * The store client app outside mainland China.
 */
class GlobalIabService(private val activity: Activity?) : AbsIabService(activity) {

    // Read from AbsIabService's init, so it returns a constant.
    override fun getPackageName(): String = "com.taptap.global"

    override fun openTapTap() {
        runCatching {
            activity?.packageManager?.getLaunchIntentForPackage(getPackageName())?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(it)
            }
        }.onFailure { it.printStackTrace() }
    }
}

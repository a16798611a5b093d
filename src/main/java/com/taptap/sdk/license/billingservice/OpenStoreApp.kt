/*
 * A null activity or a package with no launch intent opens nothing. FLAG_ACTIVITY_NEW_TASK starts
 * the app in its own task rather than the game's.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.Intent

/** Opens the store client app [packageName] from [activity]; never throws. */
internal fun openStoreApp(activity: Activity?, packageName: String) {
    runCatching {
        activity?.packageManager?.getLaunchIntentForPackage(packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(it)
        }
    }.onFailure { it.printStackTrace() }
}

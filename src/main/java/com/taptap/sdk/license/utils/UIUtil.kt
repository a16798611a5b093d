/*
 * Finds a foreground Activity by reflection and shows the license dialogs. Each show method takes
 * a nullable Activity and does nothing when it is null. Every dialog ignores the back key and
 * outside touches, and only the Builder type differs: 3 for checking, 0 for chooser, 1 for not
 * installed, 2 for not licensed. Apart from the not-installed dialog, each method returns its
 * dialog so the caller can dismiss it later.
 */
package com.taptap.sdk.license.utils

import android.annotation.SuppressLint
import android.app.Activity
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog

internal object UIUtil {

    /**
     * Reads the private activity records held by ActivityThread and returns the Activity of the
     * first record, in the map's order, that is not paused. Any reflection failure is printed and
     * gives null.
     */
    fun getTopActivity(): Activity? {
        try {
            @SuppressLint("PrivateApi") val activityThread =
                Class.forName("android.app.ActivityThread")
            val currentActivityThread =
                activityThread.getMethod("currentActivityThread", *arrayOfNulls<Class<*>>(0))
            // currentActivityThread is static, so it is invoked with a null receiver.
            val ccAT = currentActivityThread.invoke(null)
            val fmActivities = activityThread.getDeclaredField("mActivities")
            // The field is private, so it must be made accessible before it can be read.
            fmActivities.isAccessible = true
            val activities =
                fmActivities[ccAT] as Map<*, *>
            activities.values.filterNotNull()
                .forEach {
                    val activityRecord = it.javaClass
                    val paused = activityRecord.getDeclaredField("paused")
                    paused.isAccessible = true
                    if (!paused.getBoolean(it)) {
                        val activity =
                            activityRecord.getDeclaredField("activity")
                        activity.isAccessible = true
                        // forEach is inline, so this return leaves getTopActivity itself with the
                        // first unpaused Activity.
                        return activity[it] as Activity
                    }
                }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    fun showLicenseCheckingDialog(activity: Activity?, listener: OnDialogClickListener? = null): TapLicenseAlertDialog? {
        if (activity == null) return null
        val dialog = TapLicenseAlertDialog.Builder(activity)
            .setOnAlertClickListener(listener)
            .setCanceledBackPress(false)
            .setCanceledOnTouchOutside(false)
            .setType(3)
            .build()
        dialog.show()
        return dialog
    }

    fun showLicenseChooserDialog(activity: Activity?, listener: OnDialogClickListener, cnRes: TapIconTitle, globalRes: TapIconTitle): TapLicenseAlertDialog? {
        if (activity == null) return null
        val dialog = TapLicenseAlertDialog.Builder(activity)
            .setOnAlertClickListener(listener)
            .setCanceledBackPress(false)
            .setCanceledOnTouchOutside(false)
            .setType(0)
            .setTapCNRes(cnRes)
            .setTapGlobalRes(globalRes)
            .build()
        dialog.show()
        return dialog
    }

    /**
     * Unlike the other dialogs, this one is not returned, so callers cannot dismiss it themselves.
     */
    fun showNotInstalledDialog(activity: Activity?, listener: OnDialogClickListener) {
        if (activity == null) return
        TapLicenseAlertDialog.Builder(activity)
            .setOnAlertClickListener(listener)
            .setCanceledBackPress(false)
            .setCanceledOnTouchOutside(false)
            .setType(1)
            .build()
            .show()
    }

    fun showNotLicensedDialog(activity: Activity?, listener: OnDialogClickListener): TapLicenseAlertDialog? {
        if (activity == null) return null
        val dialog = TapLicenseAlertDialog.Builder(activity)
            .setOnAlertClickListener(listener)
            .setCanceledBackPress(false)
            .setCanceledOnTouchOutside(false)
            .setType(2)
            .build()
        dialog.show()
        return dialog
    }
}

/*
 * Coordinates license checks and DLC queries and purchases. Each request entry point remembers the
 * calling Activity weakly, launches a TapLicenseFragment on it and hands the work to that
 * fragment. Results come back through the notify methods, which pass a block to runOnMain that
 * calls every registered callback of the matching kind. The DLC inventory is built lazily on first
 * access and then shared.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.license.extensions.runOnMain
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.license.utils.UIUtil
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference

internal object TapLicenseInternal {

    /**
     * Held weakly so this object does not keep a finished Activity alive. checkLicense, queryDLC
     * and purchaseDLC overwrite it.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * 获取最近传入的 Activity，不存在时取栈顶 Activity
     */
    fun getCurrentActivity(): Activity? {
        // The fallback covers two cases: no request has stored an Activity yet, or the stored one
        // has already been collected.
        return activityRef?.get() ?: UIUtil.getTopActivity()
    }

    private val licenseCallbacks: ArrayList<TapTapLicenseCallback> = arrayListOf()
    private val dlcCallbacks: ArrayList<TapTapDLCCallback> = arrayListOf()

    private val dlcInventory: DLCInventory by lazy {
        DLCInventory()
    }

    fun getDLCInventory(): DLCInventory {
        return dlcInventory
    }

    @Synchronized
    fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        // Duplicate registrations keep one entry, so a callback hears each result once.
        if (!licenseCallbacks.contains(callback)) {
            licenseCallbacks.add(callback)
        }
    }

    fun unregisterLicenseCallback(callback: TapTapLicenseCallback) {
        licenseCallbacks.remove(callback)
    }

    fun checkLicense(activity: Activity, forceCheck: Boolean) {
        activityRef = WeakReference(activity)
        val licenseFragment = TapLicenseFragment.launch(activity)
        licenseFragment.checkLicense(forceCheck)
    }

    fun getLocalLicensedData(): String? {
        return LicenseSettings.getPurchaseData()
    }

    /**
     * The returned Job lets a caller wait on or cancel the dispatch. resultFrom only labels the
     * log line.
     */
    fun notifyLicenseSuccess(resultFrom: String = ""): Job {
        return runOnMain {
            TapLogger.logi("TapLicense", "notifyLicenseSuccess, from=$resultFrom")
            // toTypedArray iterates over a copy, so a callback that unregisters itself during
            // dispatch does not disturb the loop.
            licenseCallbacks.toTypedArray().forEach {
                it.onLicenseSuccess()
            }
        }
    }

    @Synchronized
    fun registerDLCCallback(callback: TapTapDLCCallback) {
        if (!dlcCallbacks.contains(callback)) {
            dlcCallbacks.add(callback)
        }
    }

    /**
     * 查询 DLC 商品信息
     */
    fun queryDLC(activity: Activity, skuList: List<String>) {
        activityRef = WeakReference(activity)
        val licenseFragment = TapLicenseFragment.launch(activity)
        licenseFragment.queryDLC(skuList)
    }

    /**
     * 购买 DLC 商品
     */
    fun purchaseDLC(activity: Activity, skuId: String) {
        activityRef = WeakReference(activity)
        val licenseFragment = TapLicenseFragment.launch(activity)
        licenseFragment.purchaseDLC(skuId)
    }

    fun unregisterDLCCallback(callback: TapTapDLCCallback) {
        dlcCallbacks.remove(callback)
    }

    /**
     * resultList may be null and is forwarded unchanged to each callback.
     */
    fun notifyQueryDLCResult(resultCode: Int, resultList: HashMap<String, Int>?): Job {
        return runOnMain {
            dlcCallbacks.toTypedArray().forEach {
                it.onQueryResult(resultCode, resultList)
            }
        }
    }

    fun notifyPurchaseDLCResult(skuId: String, status: Int): Job {
        return runOnMain {
            dlcCallbacks.toTypedArray().forEach {
                it.onPurchaseResult(skuId, status)
            }
        }
    }

}

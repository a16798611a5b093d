/*
 * Static entry points for license checks and for DLC purchase, query and callback registration.
 * Each method first asks TapSdkChecker.checkInitialize and, only when that passes, forwards its
 * arguments unchanged to TapLicenseInternal; none returns a value.
 */
package com.taptap.sdk.license

import android.app.Activity
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.license.internal.TapLicenseInternal
import kotlin.jvm.JvmStatic

object TapTapLicense {

    /**
     * 校验授权状态
     *
     * forceCheck 为 true 时强制再次查询授权结果并回调
     */
    @JvmStatic
    @JvmOverloads
    fun checkLicense(activity: Activity, forceCheck: Boolean = false) {
        // On a failed check the call is dropped without any callback, and callbacks registered
        // before then are not passed on.
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapLicenseInternal.checkLicense(activity, forceCheck)
    }

    /**
     * 发起 DLC 支付
     */
    @JvmStatic
    fun purchaseDLC(activity: Activity, skuId: String) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapLicenseInternal.purchaseDLC(activity, skuId)
    }

    /**
     * 查询 DLC 信息
     */
    @JvmStatic
    fun queryDLC(activity: Activity, skuList: List<String>) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapLicenseInternal.queryDLC(activity, skuList)
    }

    /**
     * 注册 DLC 状态监听
     */
    @JvmStatic
    fun registerDLCCallback(callback: TapTapDLCCallback) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapLicenseInternal.registerDLCCallback(callback)
    }

    /**
     * 注册授权状态监听
     */
    @JvmStatic
    fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapLicenseInternal.registerLicenseCallback(callback)
    }
}

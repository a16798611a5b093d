/*
 * Turns the store service's signed answer into a boolean for a TapTapCallback, always through
 * onSuccess. Parse errors and exceptions from verification are logged and answered as false, never
 * through onFail.
 */
package com.taptap.sdk.license.billingservice

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.license.utils.SecurityUtil
import org.json.JSONObject

internal object LicenseValidateHelper {

    /**
     * The store app's public key (base64 X.509). None is configured, so no answer verifies and
     * every check answers not licensed.
     */
    private val publicKey: String? = null

    /**
     * Verifies the service's answer `{"data": ..., "signature": ...}` and answers exactly once:
     * true only when the signature over data verifies with publicKey.
     */
    fun enigmaVerify(param: String, callback: TapTapCallback<Boolean>) {
        val licensed = try {
            val answer = JSONObject(param)
            SecurityUtil.verifyPurchase(publicKey, answer.optString("data"), answer.optString("signature"))
        } catch (e: Throwable) {
            TapLogger.loge("TapLicense", "enigmaVerify failed", e)
            false
        }
        // Called outside the try, so an exception thrown by the callback is not caught and cannot
        // cause a second answer.
        callback.onSuccess(licensed)
    }
}

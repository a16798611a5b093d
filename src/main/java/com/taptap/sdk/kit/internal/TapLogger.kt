/*
 * Thin wrappers over android.util.Log that send a null message as an empty string. logInfo logs at
 * info level under the tag "TapSDK".
 */
package com.taptap.sdk.kit.internal

import android.util.Log

/**
 * The SDK's logger over android.util.Log.
 */
object TapLogger {

    fun logd(tag: String, msg: String?) {
        Log.d(tag, msg.orEmpty())
    }

    fun logi(tag: String, msg: String?) {
        Log.i(tag, msg.orEmpty())
    }

    fun logw(tag: String, msg: String?) {
        Log.w(tag, msg.orEmpty())
    }

    fun loge(tag: String, msg: String? = null, throwable: Throwable? = null) {
        Log.e(tag, msg.orEmpty(), throwable)
    }
}

fun logInfo(message: String) = TapLogger.logi("TapSDK", message)

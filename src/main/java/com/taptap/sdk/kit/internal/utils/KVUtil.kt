/*
 * Reads and writes longs and strings in the private preferences file "tap_sdk_kv". Writes use
 * apply, so they return before the data reaches disk.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.kit.internal.TapTapKit

/**
 * The SDK's persistent key/value store.
 */
object KVUtil {
    /**
     * Fetched on every access, so any call throws until TapTapKit has a context.
     */
    private val prefs: SharedPreferences
        get() = TapTapKit.getContext().getSharedPreferences("tap_sdk_kv", Context.MODE_PRIVATE)

    fun getLong(key: String, default: Long = 0L): Long = prefs.getLong(key, default)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getString(key: String, default: String): String? = prefs.getString(key, default)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}

fun getDp(value: Int): Float = value * TapTapKit.getContext().resources.displayMetrics.density

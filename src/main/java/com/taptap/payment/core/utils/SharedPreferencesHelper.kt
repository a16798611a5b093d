/*
 * Reads and writes strings in the private "tap_payment" preferences file; apply commits to memory
 * at once and to disk in the background, and reports no outcome.
 */
package com.taptap.payment.core.utils

import android.content.Context

internal object SharedPreferencesHelper {
    private const val NAME = "tap_payment"

    private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String, def: String?): String? = prefs(context).getString(key, def)

    fun putStringWithApplying(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }
}

/*
 * Stores only the application context of the context that init receives. getContext throws
 * IllegalStateException until init has run.
 */
package com.taptap.sdk.kit.internal

import android.content.Context

/**
 * Holds the application context that the SDK was started with.
 */
object TapTapKit {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext(): Context =
        context ?: throw IllegalStateException("TapTapSdk.init(context, sdkOptions) has not been called")
}

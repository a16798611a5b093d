/*
 * A start-up task whose init does nothing. TapTapSdk creates it through its no-argument
 * constructor.
 */
package com.taptap.sdk.moment

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.startup.task.InitializeTask

/** The moment module's start-up entry; the module holds nothing else in this game. */
class MomentInitializeTask : InitializeTask {
    override fun init(context: Context, options: TapTapSdkOptions) = Unit
}

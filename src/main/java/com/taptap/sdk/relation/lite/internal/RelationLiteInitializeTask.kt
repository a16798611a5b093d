/*
 * Startup step that begins tracking the game's resumed activity for the invite picker, then
 * reports that the module has initialized.
 */
package com.taptap.sdk.relation.lite.internal

import android.content.Context
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.startup.task.InitializeTask

class RelationLiteInitializeTask : InitializeTask {
    override fun init(context: Context, options: TapTapSdkOptions) {
        TapRelationLiteInternal.init()
        RelationLiteTracker.trackInit()
    }
}

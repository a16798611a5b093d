/*
 * Builder collects a profile event's action, page, ctx entries and object type. submit adds the
 * screen orientation to ctx, encodes ctx as one JSON string, logs the parameters and reports them
 * through a logger that all events share.
 */
package com.taptap.sdk.profile.internal.track.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager

/** A profile business log: page, ctx (with ui_style_type) and object type, sent through OpenLog. */
internal class DefaultTrackEvent private constructor(
    private val action: String,
    private val page: String,
    private val ctx: Map<String, String>,
    private val objectType: String
) {
    class Builder(private val action: String) {
        private var page = ""
        private var ctx = mapOf<String, String>()
        private var objectType = ""

        fun page(page: String) = apply { this.page = page }
        /**
         * Builds a new map on each call. A repeated key keeps the latest value.
         */
        fun putCtx(key: String, value: String) = apply { ctx = ctx + (key to value) }
        fun objectType(value: String) = apply { objectType = value }
        fun build() = DefaultTrackEvent(action, page, ctx, objectType)
    }

    fun submit() {
        // Read at submit and added to ctx last, so it replaces any ui_style_type the caller put
        // in.
        val style = if (isLandscape()) "horizontal_screen" else "vertical_screen"
        val params = mutableMapOf(
            "page" to page,
            "ctx" to TapJson.json.encodeToString(ctx + ("ui_style_type" to style))
        )
        // object_type is sent only when set. page is always sent, and is empty when never set.
        if (objectType.isNotEmpty()) {
            params["object_type"] = objectType
        }
        logInfo("reportBizLog: action=$action, params=$params")
        openlog?.reportBusinessLog(action = action, params = params)
    }

    private companion object {
        /**
         * Created on first submit. It is null when no OpenLogService is registered, and submit
         * then only writes the local log.
         */
        val openlog: ITapOpenlog? by lazy {
            ServiceManager.getService(OpenLogService::class.java)?.obtainOpenlog("TapProfile", "4.10.7")
        }
    }
}

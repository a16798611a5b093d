/*
 * Each track call builds an args map of func_name, session_id and the extras and encodes it as one
 * JSON string. It reports that string through the shared OpenLog logger under the event start,
 * success or fail. trackFail adds error_code and error_msg, and a null message is sent as empty.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * OpenLog 上报; a failed report is only logged.
 */
internal object LicenseTracker {

    /**
     * Created on first report. It stays null when no OpenLogService is registered, and reports are
     * then skipped.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        ServiceManager.getService(OpenLogService::class.java)?.obtainOpenlog("TapLicense", "4.10.7")
    }

    fun trackStart(action: String, sessionId: String, extra: Map<String, String>) =
        report("start", action, sessionId, extra)

    fun trackSuccess(action: String, sessionId: String, extra: Map<String, String>) =
        report("success", action, sessionId, extra)

    fun trackFail(action: String, sessionId: String, extra: Map<String, String>, code: Int, message: String?) =
        report("fail", action, sessionId, extra + mapOf("error_code" to code.toString(), "error_msg" to message.orEmpty()))

    private fun report(event: String, action: String, sessionId: String, extra: Map<String, String>) {
        try {
            // Extras come last, so an extra named func_name or session_id replaces the fixed
            // value.
            val args = mapOf("func_name" to action, "session_id" to sessionId) + extra
            val json = JsonObject(args.mapValues { JsonPrimitive(it.value) }).toString()
            loggerHelper?.reportBusinessLog(action = event, params = mapOf("args" to json))
        } catch (e: Throwable) {
            TapLogger.loge("TapLicense", "report $event failed", e)
        }
    }
}

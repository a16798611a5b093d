/*
 * Builds loggers for modules. Each reportBusinessLog puts the module name, version, action and
 * params into one JSON object and returns at once. A coroutine on Dispatchers.IO then posts that
 * object to "/openlog/report" through TapHttpClient. A failed post only leaves a warning in the
 * log, and so does a success answer that has no data object.
 */
package com.taptap.sdk.common.services

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.TapHttpClient
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Hands out loggers that send a module's business logs to the backend's log intake.
 */
open class OpenLogService {
    /**
     * SupervisorJob keeps one failed report from cancelling the scope and every report launched
     * after it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun obtainOpenlog(name: String, version: String): ITapOpenlog? = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, params: Map<String, String>) {
            val body = JsonObject(
                mapOf(
                    "module" to JsonPrimitive(name),
                    "version" to JsonPrimitive(version),
                    "action" to JsonPrimitive(action),
                    "params" to JsonObject(params.mapValues { JsonPrimitive(it.value) })
                )
            )
            scope.launch {
                TapHttpClient.post("/openlog/report", body, { it })
                    .onFailure { TapLogger.logw("OpenLog", "report $action failed: ${it.message}") }
            }
        }
    }
}

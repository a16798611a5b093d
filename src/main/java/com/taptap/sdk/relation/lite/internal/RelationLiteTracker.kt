/*
 * Turns page interactions and SDK call outcomes into flat string maps and sends them as business
 * logs through an openlog handle obtained lazily from the service manager. The public event
 * methods add the screen orientation to the caller's context map, encode nested maps as JSON
 * strings, and pass the result with an action name to reportBizLog. All of them except longClick
 * run their body through runAsync. The internal trackInit, trackStart, trackSuccess and trackFail
 * calls send only an "args" entry and run on the calling thread. A map that fails to encode does
 * not stop the report; its field carries a placeholder text instead.
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.relation.lite.internal.extensions.runAsync
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * OpenLog 上报
 */
internal object RelationLiteTracker {
    /**
     * Looked up on first use and then cached; the non-null cast throws if the service manager
     * returns null or another type.
     */
    internal val openLogService : OpenLogService
        by lazy {
            ServiceManager.getService(OpenLogService::class.java) as OpenLogService
        }

    /**
     * Created once on the first report. Because it is nullable, events are logged locally but not
     * sent when obtainOpenlog returns null.
     */
    private val loggerHelper : ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapRelationLite", "4.10.7")
    }

    /**
     * Recomputed on every read, so each event records the orientation at the moment its body runs,
     * not when the object was created.
     */
    internal val uiStyle : String
        get() {
            if (isLandscape()) {
                return "horizontal_screen"
            }
            return "vertical_screen"
        }

    /**
     * 上报点击行为
     *
     * @param page [String] 页面名称
     * @param objectType [String] 被访问页面的类型
     * @param ctxMap [Map] 页面上下文信息
     * @param extraMap [Map] 页面访问参数
     */
    fun click(
        page : String,
        objectType : String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        extraMap : MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        // For click, "page" and "ctx" are always present, while "object_type" and "extra" are
        // added only when non-empty.
        val paramMap = mutableMapOf<String,String>()

        // 附加 ui_style_type 标记横竖屏
        ctxMap["ui_style_type"] = uiStyle

        // The caller's ctxMap has already been modified at this point. A map reused across calls
        // keeps ui_style_type, and a caller value under that key is overwritten.
        paramMap["page"] = page
        // "ctx" is never empty, because it holds at least the orientation, for example
        // {"ui_style_type":"vertical_screen"}.
        paramMap["ctx"] = ctxMap.toJsonString() ?: "json convert error"

        // An empty objectType is left out rather than sent as an empty value; the same applies to
        // extraMap below.
        if (objectType.isNotEmpty()) {
            paramMap["object_type"] = objectType
        }

        if (extraMap.isNotEmpty()) {
            paramMap["extra"] = extraMap.toJsonString() ?: "json convert error"
        }

        reportBizLog(action = "click", paramMap = paramMap)
    }

    /**
     * 上报长按行为
     *
     * @param page [String] 页面名称
     * @param objectType [String] 被访问页面的类型
     * @param ctxMap [Map] 页面上下文信息
     * @param extraMap [Map] 页面访问参数
     */
    fun longClick(
        page : String,
        objectType : String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        extraMap : MutableMap<String, String> = mutableMapOf()
    ) {
        // Unlike the other page events, longClick runs directly on the caller's thread instead of
        // through runAsync.
        val paramMap = mutableMapOf<String,String>()

        // 附加 ui_style_type 标记横竖屏
        ctxMap["ui_style_type"] = uiStyle

        paramMap["page"] = page
        paramMap["ctx"] = ctxMap.toJsonString() ?: "json convert error"

        if (objectType.isNotEmpty()) {
            paramMap["object_type"] = objectType
        }

        if (extraMap.isNotEmpty()) {
            paramMap["extra"] = extraMap.toJsonString() ?: "json convert error"
        }

        // The action name sent is "press", not "longClick".
        reportBizLog(action = "press", paramMap = paramMap)
    }

    /**
     * 上报页面停留行为
     *
     * @param page [String] 页面名称
     * @param duration [Long] 耗时 (单位: ms)
     * @param ctxMap [Map] 页面上下文信息
     */
    fun pageTime(
        page : String,
        duration : Long,
        ctxMap: MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        val paramMap = mutableMapOf<String,String>()
        // Nested under "args", for example duration 1500 becomes {"page_duration":"1500"}.
        val args = mutableMapOf<String, String>()

        // 附加 ui_style_type 标记横竖屏
        ctxMap["ui_style_type"] = uiStyle
        args["page_duration"] = "$duration"

        paramMap["page"] = page
        paramMap["ctx"] = ctxMap.toJsonString() ?: "json convert error"
        paramMap["args"] = args.toJsonString() ?: "json convert error"

        reportBizLog(action = "pageTime", paramMap = paramMap)
    }

    /**
     * 上报页面访问行为
     *
     * @param page [String] 页面名称
     * @param ctxMap [Map] 页面上下文信息
     */
    fun pageView(
        page : String,
        ctxMap: MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        val paramMap = mutableMapOf<String,String>()

        // 附加 ui_style_type 标记横竖屏
        ctxMap["ui_style_type"] = uiStyle

        paramMap["page"] = page
        paramMap["ctx"] = ctxMap.toJsonString() ?: "json convert error"

        reportBizLog(action = "page_view", paramMap = paramMap)
    }

    /**
     * 自定义事件
     *
     * @param action [String] 操作类型
     * @param page [String] 页面名称
     * @param objectType [String] 被访问页面的类型
     * @param ctx [Map] 页面上下文信息
     * @param args [Map] 参数
     * @param extras [Map] 页面访问参数
     */
    fun track(
        action : String,
        page : String,
        objectType : String = "",
        ctx: MutableMap<String, String> = mutableMapOf(),
        args : MutableMap<String, String> = mutableMapOf(),
        extras : MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        // Here the action name comes from the caller. The "args" entry is added only when the args
        // map is non-empty, unlike pageTime, which always sends it.
        val paramMap = mutableMapOf<String,String>()

        // 附加 ui_style_type 标记横竖屏
        ctx["ui_style_type"] = uiStyle

        paramMap["page"] = page
        paramMap["ctx"] = ctx.toJsonString() ?: "json convert error"

        if (objectType.isNotEmpty()) {
            paramMap["object_type"] = objectType
        }

        if (extras.isNotEmpty()) {
            paramMap["extra"] = extras.toJsonString() ?: "json convert error"
        }

        if (args.isNotEmpty()) {
            paramMap["args"] = args.toJsonString() ?: "json convert error"
        }

        reportBizLog(action = action, paramMap = paramMap)
    }

    /**
     * 上报调用失败事件
     */
    internal fun trackFail(
        funcName: String,
        sessionId: String,
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        // session_id is expected to match the one passed to trackStart for the same call.
        val args = mutableMapOf<String,String>(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        // Optional fields are added only when non-null, for example errorCode 401 gives
        // "error_code":"401". Failure reports carry no page or ctx.
        if (errorCode != null) {
            args["error_code"] = errorCode.toString()
        }
        if (errorMessage != null) {
            args["error_msg"] = errorMessage
        }

        val paramMap = mapOf(
            "args" to (args.toJsonString() ?: "json convert error")
        )
        reportBizLog(action = "fail", paramMap = paramMap)
    }

    internal fun trackInit() {
        // Init reports carry only func_name, with no session id.
        val args = mutableMapOf<String,String>(
            "func_name" to "init",
        )

        val paramMap = mapOf(
            "args" to (args.toJsonString() ?: "json convert error"),
        )
        reportBizLog(action = "init", paramMap = paramMap)
    }

    /**
     * trackStart and trackSuccess build the same args shape and differ only in their action name.
     */
    internal fun trackStart(funcName: String, sessionId: String) {
        val args = mutableMapOf<String,String>(
            "func_name" to funcName,
            "session_id" to sessionId
        )

        val paramMap = mapOf(
            "args" to (args.toJsonString() ?: "json convert error")
        )
        reportBizLog(action = "start", paramMap = paramMap)
    }

    internal fun trackSuccess(funcName: String, sessionId: String) {
        val args = mutableMapOf<String,String>(
            "func_name" to funcName,
            "session_id" to sessionId
        )

        val paramMap = mapOf(
            "args" to (args.toJsonString() ?: "json convert error")
        )
        reportBizLog(action = "success", paramMap = paramMap)
    }

    /**
     * 可视页面事件
     *
     * @param page [String] 页面名称
     * @param objectType [String] 被访问页面的类型
     * @param ctxMap [Map] 页面上下文信息
     * @param extraMap [Map] 页面访问参数
     */
    fun view(
        page : String,
        objectType : String = "",
        ctxMap: MutableMap<String, String> = mutableMapOf(),
        extraMap : MutableMap<String, String> = mutableMapOf()
    ) = runAsync {
        // view builds the same map as click and differs only in the action name "view".
        val paramMap = mutableMapOf<String,String>()

        // 附加 ui_style_type 标记横竖屏
        ctxMap["ui_style_type"] = uiStyle

        paramMap["page"] = page
        paramMap["ctx"] = ctxMap.toJsonString() ?: "json convert error"

        if (objectType.isNotEmpty()) {
            paramMap["object_type"] = objectType
        }

        if (extraMap.isNotEmpty()) {
            paramMap["extra"] = extraMap.toJsonString() ?: "json convert error"
        }

        reportBizLog(action = "view", paramMap = paramMap)
    }

    private fun reportBizLog(
        action: String,
        paramMap: Map<String, String> = emptyMap(),
    ) {
        // Every event, including all parameter values, is also written to the local log before it
        // is sent.
        logInfo("reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(action = action, params = paramMap)
    }

    // 序列化为 JSON 字符串，失败时记录日志并返回 null
    private fun Map<String, String>.toJsonString(): String? {
        return try {
            val format: StringFormat = TapJson.json
            // The serializer for Map<String, String> is resolved from the format's module using
            // typeOf. Any Exception is logged under the "TapJson" tag and turned into null, which
            // callers replace with "json convert error".
            format.encodeToString(format.serializersModule.serializer(typeOf<Map<String, String>>()), this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}

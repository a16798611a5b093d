/*
 * post runs request on Dispatchers.IO and turns the outcome into a Result. Transport and parse
 * errors become failures, and an optional handler may then take over. A true success goes through
 * the decoder, and anything else becomes a TapTapException built from the error data.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.HttpURLConnection
import java.net.URL

/**
 * The SDK's HTTP client. Each call posts a JSON body to the backend named by the system property
 * [BASE_URL_PROPERTY] and reads the `{"success", "data"}` envelope. The signed-in account goes
 * along as a header.
 */
object TapHttpClient {
    const val BASE_URL_PROPERTY = "tapsdk.base.url"
    private const val TAG = "TapHttpClient"

    suspend fun <T> post(
        path: String,
        body: JsonElement? = null,
        decoder: (JsonObject?) -> T?,
        handler: ITapHttpResponseHandler<T>? = null
    ): Result<T> = withContext(Dispatchers.IO) {
        val response = try {
            request(path, body)
        } catch (e: Exception) {
            TapLogger.loge(TAG, "request $path failed", e)
            return@withContext Result.failure(e)
        }
        // A non-null Result from the handler ends post unchanged. Null falls through to the
        // default parsing.
        handler?.handleResponse(response)?.let { return@withContext it }
        if (response.success == true) {
            // A decoder that returns null turns even a success envelope into a failure.
            decoder(response.data)?.let { Result.success(it) }
                ?: Result.failure(TapTapException("Unable to decode the response of $path"))
        } else {
            val error = response.data?.let {
                runCatching { TapJson.json.decodeFromJsonElement<TapHttpResponseError>(it) }.getOrNull()
            }
            // The message prefers msg, then error, then a generic text, and the code defaults to
            // -1. Example: data {"code": 401, "error": "denied"} gives the message "denied" with
            // code 401.
            Result.failure(TapTapException(error?.msg ?: error?.error ?: "Request $path failed", error?.code ?: -1))
        }
    }

    private fun request(path: String, body: JsonElement?): TapHttpResponse<JsonObject> {
        val baseUrl = System.getProperty(BASE_URL_PROPERTY)
            ?: throw IllegalStateException("No backend configured: set $BASE_URL_PROPERTY")
        // trimEnd drops trailing slashes, so a base ending in '/' and a path starting with one do
        // not join as "//".
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            ServiceManager.getService(LoginService::class.java)?.currentTapAccount?.let {
                connection.setRequestProperty("X-Tap-Open-Id", it.openId)
            }
            // A null body is sent as the JSON literal null.
            connection.outputStream.use { it.write((body ?: JsonNull).toString().toByteArray()) }
            // Statuses of 400 and above read errorStream, because inputStream throws for them. An
            // error answer that carries an envelope is therefore still parsed.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // An empty or non-object body throws here, and post turns that into a failure.
            val envelope = TapJson.json.parseToJsonElement(text).jsonObject
            return TapHttpResponse(
                envelope["success"]?.jsonPrimitive?.booleanOrNull,
                envelope["data"] as? JsonObject
            )
        } finally {
            connection.disconnect()
        }
    }
}

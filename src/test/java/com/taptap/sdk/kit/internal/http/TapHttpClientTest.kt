/*
 * Exercises TapTapHttpClient.post against the stub StoreBackend. A known path returns the
 * envelope's decoded data and records the posted log. An unknown path becomes a TapTapException
 * carrying the server's code and message. A decoder that returns null also fails, a custom handler
 * replaces the default mapping, and a port with no listener surfaces as IOException.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class TapHttpClientTest {
    private val log = JsonObject(mapOf("action" to JsonPrimitive("click")))

    @Test
    fun readsTheEnvelope() = runBlocking {
        StoreBackend.start()

        // The decoder { it } passes the envelope data through unchanged, and the log intake
        // answers with an empty object.
        assertEquals(JsonObject(emptyMap()), TapHttpClient.post("/openlog/report", log, { it }).getOrThrow())
        assertEquals(log, StoreBackend.logs.last())

        val failed = TapHttpClient.post("/no/such/path", log, { it }).exceptionOrNull() as TapTapException
        assertEquals(404, failed.code)
        assertEquals("No such path: /no/such/path", failed.message)

        // A decoder returning null on a successful response still gives a failure, never a success
        // holding null.
        val undecodable = TapHttpClient.post("/openlog/report", log, { null }).exceptionOrNull()
        assertTrue(undecodable is TapTapException)

        val handler = object : ITapHttpResponseHandler<String> {
            override fun handleResponse(response: TapHttpResponse<JsonObject>?) =
                Result.success("handled success=${response?.success}")
        }
        // With a handler, its result wins even on a 404: it sees success=false, and the decoder's
        // "decoded" is not what comes back.
        assertEquals("handled success=false", TapHttpClient.post("/no/such/path", log, { "decoded" }, handler).getOrThrow())
    }

    @Test
    fun anUnreachableServerIsAFailure() = runBlocking {
        // Binding port 0 and closing the socket at once gives a free port with nothing listening,
        // so the connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(TapHttpClient.BASE_URL_PROPERTY, "http://127.0.0.1:$port")

        assertTrue(TapHttpClient.post("/openlog/report", log, { it }).exceptionOrNull() is IOException)
    }
}

/*
 * Tests the payment network layer's response handlers and JSON decoders against prepared bodies.
 * ConfirmPaidResponseHandler and AuthorizeResponseHandler return null on success and otherwise
 * wrap a PaymentException. The exception keeps the server's code and msg when both parse, and
 * every other failure becomes INTERNAL_SERVER_ERROR "Unknown error". The decoders return null for
 * a null body or wrongly typed fields, and a business type outside the enum decodes to DEFAULT.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentNetTest {
    /**
     * Parses with the SDK's shared Json configuration, the same one the decoders use.
     */
    private fun obj(text: String) = TapJson.json.parseToJsonElement(text).jsonObject

    /**
     * Reduces an exception to its code and message so whole lists can be compared.
     */
    private fun PaymentException.pair() = code to message

    @Test
    fun handlersTurnFailedResponsesIntoPaymentExceptions() {
        val net = PaymentSDKNetImpl()
        for (handler in listOf(ConfirmPaidResponseHandler(net), AuthorizeResponseHandler(net))) {
            // A successful response gives null, meaning there is nothing to report.
            assertNull(handler.handleResponse(TapHttpResponse(true, obj("{}"))))
            // The failure shapes are a full error, a non-numeric code, no body, an unknown success
            // flag and no response at all.
            val failures = listOf(
                TapHttpResponse(false, obj("""{"code":404,"msg":"Unknown trade: T9"}""")),
                TapHttpResponse(false, obj("""{"code":"not a number"}""")),
                TapHttpResponse<JsonObject>(false, null),
                TapHttpResponse<JsonObject>(null, null),
                null,
            ).map { (handler.handleResponse(it)!!.exceptionOrNull() as PaymentException).pair() }
            val unknown = ErrorCode.INTERNAL_SERVER_ERROR to "Unknown error"
            assertEquals(listOf(404 to "Unknown trade: T9", unknown, unknown, unknown, unknown), failures)
        }
        StoreBackend.start().reset()
        // Going through the proxy to the backend, an unknown trade id gives the server's 404 and
        // its message, "Unknown trade: T404".
        val confirmed = runBlocking { PaymentNetProxy.confirmPaid(null, "T404", null) }
        assertEquals(404 to "Unknown trade: T404", (confirmed.exceptionOrNull() as PaymentException).pair())
    }

    @Test
    fun decodersGiveNullForMissingOrMalformedBodiesAndBusinessTypesKeepTheirCodes() {
        val decoders: List<(JsonObject?) -> Any?> = listOf(
            AuthorizeTransactionDecoder, ConfirmPaidTransactionDecoder, TapTapTransactionDecoder12,
            TapTapTransactionDecoder2, CreateTradeResponseDecoder, QueryPayInfoResponseDecoder,
            PaymentConfigDecoder, ProviderParamsListDecoder
        )
        // Every key has the wrong JSON type, e.g. transactionId is an object, transaction a number
        // and list a string.
        val malformed = obj("""{"transactionId":{},"transaction":3,"methods":[],"list":"x"}""")
        decoders.forEach {
            assertNull(it(null))
            assertNull(it(malformed))
        }

        val types = listOf("IAP", "GAME", "DEFAULT", "zzz").map {
            // "zzz" is not a PaymentBusinessType, so it falls back to DEFAULT instead of failing
            // the decode.
            ConfirmPaidTransactionDecoder(obj("""{"transactionId":"T1","businessType":"$it"}"""))!!.businessType
        }
        assertEquals(listOf("IAP", "GAME", "DEFAULT", "DEFAULT").map(PaymentBusinessType::valueOf), types)
        // Encoding writes the enum by name as a JSON string.
        val encoded = TapJson.json.encodeToJsonElement(TapTapTransaction("T1", businessType = PaymentBusinessType.GAME))
        assertEquals("\"GAME\"", encoded.jsonObject["businessType"].toString())
    }
}

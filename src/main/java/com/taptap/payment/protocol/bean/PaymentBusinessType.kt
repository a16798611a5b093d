/*
 * Maps payment business codes to enum values and back, serializing each value as its plain code
 * string through a lazily created, shared serializer.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Payment business type.
 *
 * [INTERNAL USE ONLY] This type is for internal use in the payment module only.
 */
internal enum class PaymentBusinessType(val code: String) {

    DEFAULT("DEFAULT"),

    IAP("IAP"),

    GAME("GAME");

    companion object {

        fun fromCode(code: String): PaymentBusinessType {
            // Unknown codes, such as "VIP", fall back to DEFAULT instead of failing.
            return values().find { it.code == code } ?: DEFAULT
        }

        /**
         * PUBLICATION mode lets concurrent first calls each build a Serializer, but only one
         * instance is kept and returned afterwards.
         */
        private val cachedSerializer: KSerializer<*> by lazy(mode = LazyThreadSafetyMode.PUBLICATION) {
            Serializer()
        }

        /**
         * The unchecked cast holds because the cached value is always a Serializer.
         */
        fun serializer(): KSerializer<PaymentBusinessType> =
            cachedSerializer as KSerializer<PaymentBusinessType>

    }

    class Serializer : KSerializer<PaymentBusinessType> {

        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
            PaymentBusinessType::class.qualifiedName ?: "", PrimitiveKind.STRING
        )

        override fun deserialize(decoder: Decoder): PaymentBusinessType {
            // An unrecognized string decodes to DEFAULT, so re-encoding it writes "DEFAULT", not
            // the original text.
            return fromCode(decoder.decodeString())
        }

        override fun serialize(encoder: Encoder, value: PaymentBusinessType) {
            encoder.encodeString(value.code)
        }
    }

}

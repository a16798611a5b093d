/*
 * Checks that signed purchase data carries a valid SHA1withRSA signature under a Base64-encoded
 * X.509 RSA public key. verifyPurchase rejects missing inputs, builds the key, then verify decodes
 * the signature and checks the data's bytes with java.security.Signature.
 */
package com.taptap.sdk.license.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

object SecurityUtil {
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            // verifyPurchase does not catch this, so a malformed key reaches the caller as an
            // exception rather than as false.
            throw IllegalArgumentException(e)
        }
    }

    private fun verify(
        publicKey: PublicKey?,
        signedData: String,
        signature: String
    ): Boolean {
        val signatureBytes: ByteArray
        try {
            // A signature that is not valid Base64 yields false instead of throwing.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            return false
        }
        return try {
            val signature = Signature.getInstance(SIGNATURE_ALGORITHM)
            signature.initVerify(publicKey)
            // Kotlin's toByteArray encodes in UTF-8, so the data must have been signed as UTF-8
            // bytes.
            signature.update(signedData.toByteArray())
            signature.verify(signatureBytes)
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    fun verifyPurchase(
        base64PublicKey: String?,
        signedData: String?,
        signature: String?
    ): Boolean {
        // If any of the three inputs is null or empty, the result is false and no key is built.
        return if (!signedData.isNullOrEmpty() && !base64PublicKey.isNullOrEmpty() && !signature.isNullOrEmpty()) {
            val key: PublicKey = generatePublicKey(base64PublicKey)
            verify(key, signedData, signature)
        } else {
            false
        }
    }
}

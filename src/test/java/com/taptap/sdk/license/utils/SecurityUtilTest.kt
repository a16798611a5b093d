/*
 * Checks SecurityUtil.verifyPurchase with a key pair made in the test. Data signed with
 * SHA1withRSA by the private key verifies against the Base64 public key. An empty signature, a
 * signature over other data and a null key all fail.
 */
package com.taptap.sdk.license.utils

import android.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class SecurityUtilTest {

    @Test
    fun dataVerifiesOnlyWithItsOwnSignature() {
        // A throwaway key pair of this test; the licence check itself holds no key.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        // The key and the signatures are passed as Base64 without line wraps.
        val key = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        fun sign(data: String) = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(data.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        val data = """{"id":1001,"status":1}"""

        assertTrue(SecurityUtil.verifyPurchase(key, data, sign(data)))
        assertFalse(SecurityUtil.verifyPurchase(key, data, ""))
        // A valid signature over a different status value must not verify, so the check is bound
        // to the exact data bytes.
        assertFalse(SecurityUtil.verifyPurchase(key, data, sign("""{"id":1001,"status":0}""")))
        assertFalse(SecurityUtil.verifyPurchase(null, data, sign(data)))
    }
}

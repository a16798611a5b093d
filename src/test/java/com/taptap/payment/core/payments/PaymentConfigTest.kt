/*
 * Tests how PaymentManager gets its method-to-provider map. SDK start-up loads the copy saved in
 * shared preferences, and a corrupt copy falls back to a built-in map of 22 methods. refreshConfig
 * fetches the map and each registered provider's params from the backend, hands the params to that
 * provider and saves the new map. The entry under METHOD_TO_PROVIDER_KEY carries the map between
 * these steps.
 */
package com.taptap.payment.core.payments

import com.taptap.payment.core.utils.SharedPreferencesHelper
import com.taptap.payment.idleUntil
import com.taptap.payment.protocol.IPayment
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.stub.backend.PaymentRoutes
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaymentConfigTest {

    @Test
    fun initLoadsSavedMapAndRefreshFetchesMapAndProviderParams() {
        val app = RuntimeEnvironment.getApplication()
        val key = PaymentManager.METHOD_TO_PROVIDER_KEY
        // No backend yet: start-up keeps the map saved by an earlier session.
        SharedPreferencesHelper.putStringWithApplying(app, key, """{"coins":{"provider":"coin_shop","isGeneric":false}}""")
        TapTapSdk.init(app, TapTapSdkOptions("client-1", RegionType.GLOBAL))
        assertEquals(setOf("coins"), PaymentManager.methodToProviderMap.keys)
        // With unparseable JSON, init falls back to the built-in map, where alipay_cn_app maps to
        // alipay_cn.
        SharedPreferencesHelper.putStringWithApplying(app, key, "{not json")
        PaymentManager.init(app)
        assertEquals(22, PaymentManager.methodToProviderMap.size)
        assertEquals("alipay_cn", PaymentManager.methodToProviderMap["alipay_cn_app"]?.provider)

        StoreBackend.start().reset()
        PaymentRoutes.methods["coins"] = buildJsonObject {
            put("provider", "coin_shop")
            put("isGeneric", false)
        }
        PaymentRoutes.providerParams["coin_shop"] = buildJsonObject { put("shopKey", "k-1") }
        var received: JsonElement? = null
        // Delegates everything to GenericPayment except the provider name and setParams, so
        // refreshConfig hands coin_shop's params to this object.
        PaymentManager.registerPayment(object : IPayment by GenericPayment() {
            override fun getProvider() = "coin_shop"
            override fun setParams(params: JsonElement?) {
                received = params
            }
        })
        PaymentManager.refreshConfig()
        // The refresh is asynchronous, and both the params and the new map must arrive before the
        // test goes on.
        idleUntil { received != null && "coins" in PaymentManager.methodToProviderMap }
        assertEquals(PaymentRoutes.providerParams["coin_shop"], received)
        assertEquals(PaymentRoutes.methods.keys, PaymentManager.methodToProviderMap.keys)
        // The map is saved separately, so this waits until the stored JSON mentions coin_shop.
        idleUntil { "coin_shop" in SharedPreferencesHelper.getString(app, key, null).orEmpty() }
    }
}

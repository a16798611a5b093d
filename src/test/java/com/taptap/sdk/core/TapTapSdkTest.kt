/*
 * Checks SDK start-up through TapTapSdk: init brings up the module checker and the IAP builder,
 * and a second init with other options changes nothing. order sorts the tasks of the generated
 * factories so that each runs after its dependencies. The first test reads state both before and
 * after init, so its opening asserts hold only while nothing has initialised the SDK yet.
 */
package com.taptap.sdk.core

import com.taptap.payment.checkout.initializer.TapCheckoutStarter
import com.taptap.payment.iap.api.TapTapIAP
import com.taptap.sdk.initialize.Sdk_tap_moment_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_payment_checkout_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_payment_core_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_payment_iap_TaskFactory
import com.taptap.sdk.initialize.Sdk_tap_relation_lite_TaskFactory
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.initializer.api.model.RegionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TapTapSdkTest {

    @Test
    fun initStartsEveryModuleOnce() {
        // Before init the checker reports false and the IAP builder yields null, so the true and
        // non-null results below can only come from init.
        assertFalse(TapSdkChecker.checkInitialize())
        assertNull(TapTapIAP.newBuilder().build())

        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("client-1", RegionType.CN))
        // This second call with client-2 and GLOBAL must have no effect: the checkout starter
        // still holds client-1 and CN from the first call.
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("client-2", RegionType.GLOBAL))

        assertTrue(TapSdkChecker.checkInitialize())
        assertNotNull(TapTapIAP.newBuilder().build())
        assertEquals("client-1", TapCheckoutStarter.clientId)
        assertEquals(RegionType.CN, TapCheckoutStarter.region)
    }

    @Test
    fun tasksRunAfterTheirDependenciesWhateverTheListOrder() {
        // The factories are joined in a scrambled order, with IAP first and core last, so a
        // correct result cannot come from list order.
        val tasks = Sdk_tap_payment_iap_TaskFactory().create() + Sdk_tap_moment_TaskFactory().create() +
            Sdk_tap_payment_checkout_TaskFactory().create() + Sdk_tap_relation_lite_TaskFactory().create() +
            Sdk_tap_payment_core_TaskFactory().create()

        val names = TapTapSdk.order(tasks).map { it.name }

        assertEquals(5, names.size)
        // Only relative positions are asserted: core before checkout, and checkout before IAP.
        // Moment and relation-lite may fall anywhere.
        assertTrue(names.indexOf("TapPaymentCoreInitializer") < names.indexOf("TapPaymentCheckoutInitializer"))
        assertTrue(names.indexOf("TapPaymentCheckoutInitializer") < names.indexOf("TapIAPInitializers"))
        // Dependencies are given as fully qualified class names, while task names are simple
        // names.
        assertEquals(
            setOf("com.taptap.payment.checkout.initializer.TapPaymentCheckoutInitializer"),
            Sdk_tap_payment_iap_TaskFactory().create().single().dependencies
        )
    }
}

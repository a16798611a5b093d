/*
 * Checks that once TapTapSdk.init starts TapCheckoutStarter with client-1 and CN, a later
 * TapCheckoutStarter.init with client-2 and GLOBAL changes neither value, while hasInited stays
 * true.
 */
package com.taptap.payment.checkout.initializer

import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TapCheckoutStarterTest {

    @Test
    fun startUpKeepsTheFirstClientIdAndRegion() {
        val app = RuntimeEnvironment.getApplication()
        TapTapSdk.init(app, TapTapSdkOptions("client-1", RegionType.CN))
        TapCheckoutStarter.init(app, "client-2", RegionType.GLOBAL)
        assertTrue(TapCheckoutStarter.hasInited())
        assertEquals("client-1" to RegionType.CN, TapCheckoutStarter.clientId to TapCheckoutStarter.region)
    }
}

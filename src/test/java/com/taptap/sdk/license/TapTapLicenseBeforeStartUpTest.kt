/*
 * Checks that the licence API does nothing before TapTapSdk.init. checkLicense and purchaseDLC
 * show no dialog, add no licence fragment and never call the registered DLC callback. The test
 * never calls init, so it depends on the SDK not having been started.
 */
package com.taptap.sdk.license

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TapTapLicenseBeforeStartUpTest {

    @Test
    fun callsBeforeStartUpDoNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<Int>()
        TapTapLicense.registerDLCCallback(object : TapTapDLCCallback {
            override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {}
            override fun onPurchaseResult(skuId: String, status: Int) { answers += status }
        })
        TapTapLicense.checkLicense(activity)
        TapTapLicense.purchaseDLC(activity, "1001")
        // Draining the main looper runs anything the calls posted, so empty results mean nothing
        // was queued, not just that it has not run yet.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(ShadowDialog.getLatestDialog())
        assertNull(activity.fragmentManager.findFragmentByTag("LICENSE_FRAGMENT_TAG"))
        assertEquals(emptyList<Int>(), answers)
    }
}

/*
 * Runs the licence entry points after TapTapSdk.init on an emulator with no store app installed.
 * checkLicense shows the not-installed dialog, whose button opens the store's mobile page, and a
 * cached licensed date does not turn this into success. purchaseDLC for an unknown SKU answers
 * failure once, on the main thread, even with the callback registered twice. queryDLC shows the
 * same dialog and sends a TapLicense fail log to the backend intake.
 */
package com.taptap.sdk.license

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TapTapLicenseTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun startUp() = TapTapSdk.init(activity, TapTapSdkOptions("client", RegionType.CN))

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks that the latest dialog is showing the not-installed text from resources, then returns
     * it so callers can press its button.
     */
    private fun assertNotInstalledDialogShows(): android.app.Dialog {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(
            activity.getString(R.string.tap_license_not_installed),
            dialog.findViewById<TextView>(R.id.tap_license_message)!!.text.toString()
        )
        return dialog
    }

    @Test
    fun checkLicenseWithoutStoreAppShowsNotInstalledDialogOnly() {
        startUp()
        var licensed = 0
        TapTapLicense.registerLicenseCallback(object : TapTapLicenseCallback {
            override fun onLicenseSuccess() { licensed++ }
        })
        // Even with a fresh licensed date saved, the missing store app wins, and onLicenseSuccess
        // is never called.
        LicenseSettings.saveLicensedDate() // a licensed date cached by an earlier run
        TapTapLicense.checkLicense(activity)
        idleMain()

        assertNotInstalledDialogShows().findViewById<TextView>(R.id.tap_license_button)!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.taptap.com/mobile", opened.dataString)
        // Idling after the click shows that no success callback was posted later.
        idleMain()
        assertEquals(0, licensed)
    }

    @Test
    fun purchaseOfUnknownSkuAnswersFailedOnceOnMain() {
        startUp()
        val answers = mutableListOf<String>()
        val callback = object : TapTapDLCCallback {
            override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {}
            override fun onPurchaseResult(skuId: String, status: Int) {
                answers += "$skuId:$status:${Looper.myLooper() == Looper.getMainLooper()}"
            }
        }
        TapTapLicense.registerDLCCallback(callback)
        // Registering the same callback twice must not double the answers: exactly one entry is
        // expected.
        TapTapLicense.registerDLCCallback(callback)
        TapTapLicense.purchaseDLC(activity, "1001")
        idleMain()
        // Each entry is sku:status:onMain, so 1001:-1:true means status -1 delivered on the main
        // looper.
        assertEquals(listOf("1001:-1:true"), answers)
    }

    @Test
    fun queryDlcWithoutStoreAppShowsNotInstalledAndTracksFailure() {
        // The backend is started before init, so the tracker's logs reach it.
        val backend = StoreBackend.start()
        startUp()
        TapTapLicense.queryDLC(activity, listOf("1001", "1002"))
        idleMain()
        assertNotInstalledDialogShows()

        var args: Map<String, String>? = null
        // The fail log arrives off the main thread. This loop polls up to 100 times, 50 ms apart
        // (about five seconds), for the first TapLicense fail log.
        for (i in 0 until 100) {
            args = backend.logs.filter { it["module"]?.jsonPrimitive?.content == "TapLicense" }
                .filter { it["action"]?.jsonPrimitive?.content == "fail" }
                .map { log -> log["params"]!!.jsonObject["args"]!!.jsonPrimitive.content }
                .map { Json.parseToJsonElement(it).jsonObject.mapValues { e -> e.value.jsonPrimitive.content } }
                .firstOrNull() ?: run { Thread.sleep(50); null }
            if (args != null) break
        }
        assertEquals("queryDLC", args!!["func_name"])
        // The SKU ids are joined with commas in request order.
        assertEquals("1001,1002", args["sku_ids"])
        assertEquals("tap client not installed", args["error_msg"])
    }
}

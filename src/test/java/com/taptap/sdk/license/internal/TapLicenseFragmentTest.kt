/*
 * Drives a DLC query through the hidden licence fragment, then an order that reuses the query's
 * answer. A resolve entry for the billing action lets the query start an activity for result. The
 * test feeds that result straight into the fragment found by tag, checks the query callback and
 * the cached purchase data, and then checks that purchaseDLC fills the order intent from the
 * cached item.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicense
import com.taptap.sdk.license.utils.LicenseSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapLicenseFragmentTest {

    @Test
    fun dlcAnswerFillsInventoryThatTheOrderThenUses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TapTapSdk.init(activity, TapTapSdkOptions("client", RegionType.CN))
        // Something answers the billing action, so the query is sent; the answer is fed below.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent("com.play.taptap.billing.InAppBillingAct"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "test.billing"; name = "Billing" } }
        )
        val results = mutableListOf<Pair<Int, Map<String, Int>?>>()
        TapTapLicense.registerDLCCallback(object : TapTapDLCCallback {
            override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
                results += resultCode to resultList
            }
            override fun onPurchaseResult(skuId: String, status: Int) {}
        })

        // Three SKUs are asked for, but the answer names only 1001, 1002 and an entry with a
        // non-numeric id.
        TapTapLicense.queryDLC(activity, listOf("1001", "1002", "1003"))
        shadowOf(Looper.getMainLooper()).idle()
        val query = shadowOf(activity).nextStartedActivityForResult
        assertEquals("query", query.intent.getStringExtra("cmd"))
        // 1001 has no status and 1002 has status 1; the broken entry is dropped. 1003, absent from
        // the answer, is still reported with 0, so a missing status and a missing item both give
        // 0.
        val answer = """{"list":[{"id":1001,"price":"6.00","title":"Maps","description":"New maps"},""" +
            """{"id":1002,"title":"Skins","status":1},{"id":"broken"}]}"""
        // The request code of the started query is passed back so that the fragment matches this
        // answer to that query.
        activity.fragmentManager.findFragmentByTag("LICENSE_FRAGMENT_TAG").onActivityResult(
            query.requestCode, Activity.RESULT_OK,
            Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", answer)
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0 to mapOf("1001" to 0, "1002" to 1, "1003" to 0)), results)
        // The raw answer is cached unchanged, and purchaseDLC later reads 1001's price, title and
        // description from it.
        assertEquals(answer, LicenseSettings.getPurchaseData())

        TapTapLicense.purchaseDLC(activity, "1001")
        shadowOf(Looper.getMainLooper()).idle()
        val order = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(
            listOf("order", "1001", "6.00", "Maps", "New maps"),
            listOf("cmd", "sku", "price", "title", "description").map { order.getStringExtra(it) }
        )
    }
}

/*
 * Checks the time windows of LicenseSettings by writing its timestamps straight into KVUtil under
 * their keys. A licensed date counts while it is under five days old; after that it counts only
 * once saveLicenseAfterFiveDays has set its marker. Purchase data is returned until five days
 * after it was saved, and null after that.
 */
package com.taptap.sdk.license.utils

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.utils.KVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseSettingsTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun setUp() = TapTapKit.init(RuntimeEnvironment.getApplication())

    @Test
    fun licensedDateCountsForFiveDaysThenOnlyWithTheMarker() {
        assertFalse(LicenseSettings.getLicensed())
        KVUtil.putLong("last_licensed_date", System.currentTimeMillis() - 4 * day)
        assertTrue(LicenseSettings.getLicensed())
        // A date written exactly five days back is at least five days old when read, and no longer
        // counts.
        KVUtil.putLong("last_licensed_date", System.currentTimeMillis() - 5 * day)
        assertFalse(LicenseSettings.getLicensed())
        LicenseSettings.saveLicenseAfterFiveDays()
        assertTrue(LicenseSettings.getLicensed())
    }

    @Test
    fun purchaseDataExpiresAfterFiveDays() {
        assertNull(LicenseSettings.getPurchaseData())
        LicenseSettings.savePurchaseData("""{"list":[]}""")
        assertEquals("""{"list":[]}""", LicenseSettings.getPurchaseData())
        // Five days plus one minute back keeps the check clear of the boundary.
        KVUtil.putLong("last_purchased_date", System.currentTimeMillis() - 5 * day - 60_000)
        assertNull(LicenseSettings.getPurchaseData())
    }
}

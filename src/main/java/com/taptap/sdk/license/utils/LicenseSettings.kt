/*
 * Stores the license time, the purchase time and the purchase data through KVUtil. Reads judge the
 * stored times against a five-day window of 432000000 ms.
 */
package com.taptap.sdk.license.utils

import com.taptap.sdk.kit.internal.utils.KVUtil

object LicenseSettings {
    fun getLicensedDate(): Long = KVUtil.getLong("last_licensed_date")

    fun getLicenseAfterFiveDays(): Long = KVUtil.getLong("last_licensed_date_five_days")

    /**
     * A license time of 0 means never licensed and gives false. Within five days the result is
     * true. After that it is true only if saveLicenseAfterFiveDays has stored a time; for example,
     * licensed six days ago with no such time gives false.
     */
    fun getLicensed(): Boolean {
        val lastLicensedDate = getLicensedDate()
        val now = System.currentTimeMillis()
        val licensedElapse = now - lastLicensedDate
        if (lastLicensedDate == 0L) {
            return false
        }
        if (licensedElapse >= 432000000) { //5 * 24 * 60 * 60 * 1000
            val lastLicensedAfterFiveDays = getLicenseAfterFiveDays()
            return lastLicensedAfterFiveDays != 0L
        }
        return true
    }

     fun saveLicenseAfterFiveDays() = KVUtil.putLong("last_licensed_date_five_days", System.currentTimeMillis())

     fun saveLicensedDate() = KVUtil.putLong("last_licensed_date", System.currentTimeMillis())

     fun getPurchasedDate(): Long = KVUtil.getLong("last_purchased_date")

     fun getPurchaseData(): String? {
        val purchaseDate = getPurchasedDate()
        val elapse = System.currentTimeMillis() - purchaseDate
        // 购买成功的数据有效期 5 day
        return if (purchaseDate <= 0 || elapse > 432000000) {
            null
        } else KVUtil.getString("goods", "")
    }

     fun savePurchasedDate() = KVUtil.putLong("last_purchased_date", System.currentTimeMillis())

     /**
      * Saving the data also restamps the purchase time, which restarts its five-day validity.
      */
     fun savePurchaseData(data: String) {
        KVUtil.putString("goods", data)
        savePurchasedDate()
    }

}

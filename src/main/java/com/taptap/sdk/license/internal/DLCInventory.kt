/*
 * Keeps the store app's PurchaseInfo entries in a concurrent map keyed by the id as a string, so
 * threads may read and add at the same time. A later info with the same id replaces the earlier
 * one.
 */
package com.taptap.sdk.license.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * The DLCs the store app last reported, by sku.
 */
internal class DLCInventory {
    private val purchaseInfos = ConcurrentHashMap<String, PurchaseInfo>()

    fun hasDetails(sku: String): Boolean = purchaseInfos.containsKey(sku)

    fun getPurchaseInfo(sku: String): PurchaseInfo? = purchaseInfos[sku]

    fun hasPurchased(sku: String): Boolean = purchaseInfos[sku]?.status == 1

    fun clear() = purchaseInfos.clear()

    fun addPurchaseInfo(info: PurchaseInfo?) {
        // An info that is null or has no id is dropped.
        val sku = info?.id?.toString() ?: return
        purchaseInfos[sku] = info
    }
}

package com.taptap.sdk.license.internal

import kotlinx.serialization.Serializable

/**
 * One DLC of the store app's answer (an item of INAPP_PURCHASE_DATA's "list"); id is the sku.
 */
@Serializable
data class PurchaseInfo(
    val id: Long? = null,
    val price: String? = null,
    val title: String? = null,
    val description: String? = null,
    /** 1 when the user has bought it. */
    val status: Int = 0,
)

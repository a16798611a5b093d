package com.taptap.payment.iap.api.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A product the store sells, as the backend describes it. */
@Serializable
class ProductDetails(
    val productId: String,
    val productType: String? = null,
    val name: String? = null,
    val price: JsonElement? = null,
)

/** A paid product; finished (delivered) with its [purchaseToken]. */
@Serializable
class Purchase(val id: String, val productId: String, val purchaseToken: String)

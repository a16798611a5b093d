package com.taptap.payment.core.api.bean

import android.app.Activity
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import kotlinx.serialization.json.JsonElement

/**
 * What to pay and how: the trade to create and the method to pay it with.
 */
class TapTapPayInfoBean internal constructor(
    val activity: Activity,
    val referenceOrderId: String?,
    internal val businessType: PaymentBusinessType,
    val method: String,
    val methodType: PaymentMethodBean.Type,
    val methodParams: JsonElement?,
    val price: JsonElement,
    val description: String?,
    val extra: String?,
)

/*
 * Not serializable; PaymentSDKNetImpl.createTrade copies these fields into the JSON body by hand.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import kotlinx.serialization.json.JsonElement

class CreateTradeRequestBean(
    val payParams: TapTapPayInfoBean,
    val tradePaymentParams: JsonElement?,
)

/*
 * Replies to trade creation and pay-info queries share one shape: the trade plus providerParams,
 * where ProcessPaymentParamsBean looks for payUrl. Absent fields decode as null.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class CreateTradeResponseBean(
    val transaction: TapTapTransaction? = null,
    val providerParams: JsonElement? = null,
)

@Serializable
class QueryPayInfoResponseBean(
    val transaction: TapTapTransaction? = null,
    val providerParams: JsonElement? = null,
)

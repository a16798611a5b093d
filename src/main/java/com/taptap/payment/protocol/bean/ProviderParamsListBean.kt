/*
 * Reply of /payment/provider/params: raw params per provider name. The list and each params
 * default to null.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class ProviderParamsListBean(val list: List<ProviderParamsBean>? = null) {

    @Serializable
    class ProviderParamsBean(val provider: String, val params: JsonElement? = null)
}

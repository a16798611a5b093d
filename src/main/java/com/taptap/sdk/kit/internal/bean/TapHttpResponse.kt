package com.taptap.sdk.kit.internal.bean

import kotlinx.serialization.Serializable

/** The backend's envelope: `{"success": ..., "data": ...}`. */
class TapHttpResponse<T>(val success: Boolean?, val data: T?)

/** The `data` of a response whose success is false. */
@Serializable
data class TapHttpResponseError(val code: Int = 0, val msg: String? = null, val error: String? = null)

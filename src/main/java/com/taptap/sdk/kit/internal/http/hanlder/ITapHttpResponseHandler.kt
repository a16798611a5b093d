/*
 * TapHttpClient.post hands this handler the envelope of any request that did not throw, and
 * returns any non-null Result unchanged.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import kotlinx.serialization.json.JsonObject

/**
 * Takes over a response before the default parsing; null lets the default parsing apply.
 */
interface ITapHttpResponseHandler<T> {
    fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>?
}

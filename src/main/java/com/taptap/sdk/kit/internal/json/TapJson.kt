/*
 * One shared Json whose decoding skips keys the target class lacks.
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json: Json = Json { ignoreUnknownKeys = true }
}

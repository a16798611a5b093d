/*
 * The two regions a game passes in TapTapSdkOptions.
 */
package com.taptap.sdk.initializer.api.model

enum class RegionType {
    CN,
    GLOBAL
}

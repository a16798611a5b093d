/*
 * TapTapException carries a failure code, which is -1 when none is given. The other two are
 * unchecked runtime errors without a code.
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String, val code: Int = -1) : Exception(message)

class TapSdkException(message: String) : RuntimeException(message)

class TapSdkNotInitializedException(message: String) : RuntimeException(message)

/*
 * The first init wins: later calls only log and keep the stored id. getClientId() is null until
 * init runs, and the billing flow reads it when it queries purchases.
 */
package com.taptap.payment.iap.initializers

import com.taptap.sdk.kit.internal.TapLogger

/**
 * In-app purchase start-up: keeps the game's client id.
 */
object TapIAPStarter {

    @Volatile
    private var hasInited = false
    private var clientId: String? = null

    fun hasInited(): Boolean = hasInited

    fun getClientId(): String? = clientId

    @Synchronized
    fun init(clientId: String) {
        if (hasInited) {
            TapLogger.logd("TapIAPStarter", "TapIAP has been inited")
            return
        }
        this.clientId = clientId
        hasInited = true
    }
}

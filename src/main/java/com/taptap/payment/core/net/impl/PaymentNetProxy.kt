/*
 * Holds a single PaymentSDKNetImpl for the process and forwards each suspend call to it with
 * arguments and Result unchanged, so callers in the core reach the backend through this one
 * object.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean

/**
 * The payment core's single way to the backend.
 */
internal object PaymentNetProxy {
    private val netImpl = PaymentSDKNetImpl()

    suspend fun getPaymentConfig() = netImpl.getPaymentConfig()

    suspend fun getProviderParams() = netImpl.getProviderParams()

    suspend fun createTrade(request: CreateTradeRequestBean) = netImpl.createTrade(request)

    suspend fun queryPayInfo(request: TapTapQueryInfoRequestBean) = netImpl.queryPayInfo(request)

    suspend fun confirmPaid(token: String?, transactionId: String, referenceOrderId: String?) =
        netImpl.confirmPaid(token, transactionId, referenceOrderId)
}

/*
 * Holds the open id and client id for a purchases query, both optional and copied from a Builder
 * at construction.
 */
package com.taptap.payment.iap.api

class QueryPurchasesParams
private constructor(
        builder: Builder
) {

    val openId = builder.openId
    val clientId = builder.clientId

    class Builder {

        internal var openId: String? = null
        internal var clientId: String? = null

        fun setOpenId(openId: String?): Builder {
            this.openId = openId
            return this
        }

        fun setClientId(clientId: String?): Builder {
            this.clientId = clientId
            return this
        }

        fun build(): QueryPurchasesParams {
            return QueryPurchasesParams(this)
        }
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

}

/*
 * Builds the inputs for finishing a purchase: an optional id and a required purchase token.
 * Instances can only be created by a Builder, whose build() validates the token before creating
 * one.
 */
package com.taptap.payment.iap.api

class FinishPurchaseParams
private constructor() {

    // Setters are private, so values come only from Builder.build().
    var id: String? = null
        private set

    var purchaseToken: String? = null
        private set

    class Builder {
        private var id: String? = null
        private var purchaseToken: String? = null

        fun setId(id: String?): Builder {
            this.id = id
            return this
        }

        fun setPurchaseToken(purchaseToken: String?): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        fun build(): FinishPurchaseParams {
            // Only null is rejected, with IllegalArgumentException; id is not checked and may stay
            // null.
            if (this.purchaseToken == null) {
                throw IllegalArgumentException("Purchase token must be set")
            } else {
                val params = FinishPurchaseParams()
                params.id = this.id
                params.purchaseToken = this.purchaseToken
                return params
            }
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}

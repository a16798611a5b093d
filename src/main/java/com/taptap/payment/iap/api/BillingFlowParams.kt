/*
 * Carries the inputs for launching a billing flow. Callers fill a Builder with an account id and a
 * ProductDetailsParams, which is itself built from a ProductDetails through its own nested
 * Builder. build() then copies both values into a new instance whose setters are private.
 */
package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetails

class BillingFlowParams {

    var obfuscatedAccountId: String? = null
        private set

    var productDetailsParams: ProductDetailsParams? = null
        private set

    /**
     * Internal, so outside code can get instances only through newBuilder().build().
     */
    internal constructor()

    class ProductDetailsParams {

        // Fixed when ProductDetailsParams is built; it is null if setProductDetails was never
        // called or was given null.
        val productDetails: ProductDetails?

        private constructor(builder: Builder) {
            this.productDetails = builder.productDetails
        }

        class Builder {

            internal var productDetails: ProductDetails? = null

            fun setProductDetails(productDetails: ProductDetails?): Builder {
                this.productDetails = productDetails
                return this
            }

            fun build(): ProductDetailsParams {
                return ProductDetailsParams(this)
            }

        }

        companion object {

            @JvmStatic
            fun newBuilder(): Builder {
                return Builder()
            }

        }

    }

    class Builder {

        private var productDetailsParams: ProductDetailsParams? = null

        private var accountId: String? = null

        fun setProductDetailsParams(productDetailsParams: ProductDetailsParams?): Builder {
            this.productDetailsParams = productDetailsParams
            return this
        }

        fun setObfuscatedAccountId(accountId: String?): Builder{
            this.accountId = accountId
            return this
        }

        /**
         * Neither value is checked, so either field of the result may be null. Each call returns a
         * new instance holding the builder's values at that moment.
         */
        fun build(): BillingFlowParams {
            val result = BillingFlowParams()
            result.obfuscatedAccountId = accountId
            result.productDetailsParams = productDetailsParams
            return result
        }

    }

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

    }

}

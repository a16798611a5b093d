/*
 * Describes a product-details query as a list of Product entries, each holding an id string and a
 * type string. Both the query and its entries are assembled with nested Builders reached through
 * newBuilder().
 */
package com.taptap.payment.iap.api

class QueryProductDetailsParams(builder: Builder) {

    /**
     * Keeps the same list reference the builder held, without copying it, so a list that was never
     * set stays null.
     */
    val productList = builder.productList

    class Builder {
        internal var productList: List<Product>? = null

        fun setProductList(productList: List<Product>?): Builder {
            this.productList = productList
            return this
        }

        fun build(): QueryProductDetailsParams {
            return QueryProductDetailsParams(this)
        }

    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * A Product exists only through Product.Builder.build(), which reads the builder's id and type
     * at that moment. Later setter calls change only Products built afterwards.
     */
    class Product private constructor(builder: Builder) {

        val productId: String? = builder.productId
        val productType: String? = builder.productType

        class Builder {

            internal var productId: String? = null

            internal var productType: String? = null

            fun setProductId(productId: String?): Builder {
                this.productId = productId
                return this
            }

            fun setProductType(productType: String?): Builder {
                this.productType = productType
                return this
            }

            fun build(): Product {
                return Product(this)
            }

        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder {
                return Builder()
            }
        }

    }
}

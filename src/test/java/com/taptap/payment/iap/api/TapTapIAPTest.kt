/*
 * Tests the TapTapIAP client from building to finishing a purchase. build returns null until the
 * SDK is started. After sign-in, with one product on the backend, the test queries product details
 * and launches billing flows whose cashier page payOnPage plays. It then lists and finishes the
 * resulting purchase. Each call reports to its own listener asynchronously, so every step waits on
 * idleUntil for that listener's value.
 */
package com.taptap.payment.iap.api

import android.app.Activity
import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.payment.idleUntil
import com.taptap.payment.payOnPage
import com.taptap.payment.price
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.startSdk
import com.taptap.sdk.login.api.StubLoginService
import com.taptap.sdk.stub.backend.PaymentRoutes
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapTapIAPTest {

    /**
     * Builds one product entry for a details query.
     */
    private fun product(id: String) = QueryProductDetailsParams.Product.newBuilder().setProductId(id).build()

    @Test
    fun iapIsBuiltOnlyAfterStartUpAndEachCallReachesItsListener() {
        // Before startSdk the builder yields null.
        assertNull(TapTapIAP.newBuilder().build())
        startSdk()
        // A signed-in player and one product on the backend are set up before the client is built.
        StubLoginService.signIn("player-1", "union-1")
        PaymentRoutes.products["gems_100"] = buildJsonObject {
            put("productId", "gems_100")
            put("productType", "consumable")
            put("name", "100 gems")
            put("price", price)
        }
        val iap = TapTapIAP.newBuilder().imageAllowHardware(false).build()!!

        var details: List<ProductDetails>? = null
        // gems_999 is not on the backend, so only gems_100 comes back.
        iap.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(listOf(product("gems_100"), product("gems_999"))).build()
        ) { _, list -> details = list }
        idleUntil { details != null }
        assertEquals(listOf("100 gems"), details!!.map { it.name })

        val host = Robolectric.buildActivity(Activity::class.java).setup()
        // Without product details params the flow fails at once with PAYMENT_FAILED, and no
        // listener is needed.
        assertEquals(ErrorCode.PAYMENT_FAILED, iap.launchBillingFlow(host.get(), BillingFlowParams.newBuilder().build(), null).code)
        val params = BillingFlowParams.newBuilder().setProductDetailsParams(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details!![0]).build()
        ).build()
        // The flow confirms once the player is back from the pay page: left unpaid, then paid there.
        var updated: Pair<TapPaymentResult, List<Purchase>?>? = null
        // OK here only means the flow started. The listener gets the final result after the page
        // visit.
        assertEquals(TapPaymentResult.OK, iap.launchBillingFlow(host.get(), params) { result, list -> updated = result to list }.code)
        payOnPage(host, { updated != null }) {}
        // After an unpaid visit, the listener gets the failure message, and the trade records IAP,
        // the product id and its price.
        assertEquals("Trade is not paid", updated!!.first.message)
        val trade = PaymentRoutes.trades.values.single()
        assertEquals(listOf("IAP", "gems_100", price), listOf(trade.businessType, trade.productId, trade.price))

        // Cleared so that the next payOnPage waits for this flow's own result.
        updated = null
        iap.launchBillingFlow(host.get(), params) { result, list -> updated = result to list }
        // Paid on the page, so the listener gets OK and a single purchase.
        payOnPage(host, { updated != null }) { page -> PaymentRoutes.markPaid(page.data!!.lastPathSegment!!) }
        assertEquals(TapPaymentResult.OK, updated!!.first.code)
        val purchase = updated!!.second!!.single()
        assertEquals("gems_100", purchase.productId)

        // The paid trade is an unfinished purchase until finished once.
        var unfinished: List<Purchase>? = null
        iap.queryUnfinishedPurchaseAsync { _, list -> unfinished = list }
        idleUntil { unfinished != null }
        // Paid but not yet finished, the purchase appears in the unfinished list.
        assertEquals(listOf(purchase.id), unfinished!!.map { it.id })
        val finished = mutableListOf<Int>()
        val finish = FinishPurchaseParams.newBuilder().setId(purchase.id).setPurchaseToken(purchase.purchaseToken).build()
        iap.finishPurchaseAsync(finish) { result, _ -> finished += result.code }
        idleUntil { finished.size == 1 }
        // Finishing the same purchase a second time gives code 400.
        iap.finishPurchaseAsync(finish) { result, _ -> finished += result.code }
        idleUntil { finished.size == 2 }
        assertEquals(listOf(TapPaymentResult.OK, 400), finished)
        unfinished = null
        iap.queryUnfinishedPurchaseAsync { _, list -> unfinished = list }
        idleUntil { unfinished != null }
        // Once finished, the purchase no longer appears and the list is empty.
        assertEquals(emptyList<Purchase>(), unfinished)
        // Finish params with an id but no purchase token fail to build with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { FinishPurchaseParams.newBuilder().setId("x").build() }
    }
}

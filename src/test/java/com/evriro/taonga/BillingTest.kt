/*
 * Robolectric tests of billing through the bridge. The engine's price, purchase, consume and query
 * calls on JnioEntry go to the BillingClient and come back as jniPurchaseCallback or
 * jniHandlePurchase calls. BillingClientConnector's connecting, waiting and reconnecting is
 * checked directly. Owned purchases sit in a list on BillingClient that outlives a test, so it is
 * emptied after each one.
 */
package com.evriro.taonga

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.evriro.taonga.billing.BillingClientConnector
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.util.Base64
import kotlinx.coroutines.SupervisorJob
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    @get:Rule val game = GameRule()
    /**
     * A getter, so every use reads JnioEntry.instance anew instead of keeping the one from
     * construction.
     */
    private val entry get() = JnioEntry.instance

    @After
    fun emptyTheStore() = BillingClient.ownedPurchases.clear()

    /** The callback's data, after its caller position. */
    private fun callback(mark: Int, cb: Int) = Engine.await(mark, "jniPurchaseCallback $cb ").substringAfter(": ")

    @Test
    fun pricesComeInTheAskedOrderWithoutUnknownSkus() {
        val mark = Engine.mark()
        entry.getPurchasePrices(3, "gems_big,nope,gems_small")
        // The unknown sku nope is dropped; the rest come as a flat list of sku and price pairs in
        // the order asked.
        assertEquals("[gems_big, €9.99, gems_small, €0.99]", callback(mark, 3))
    }

    @Test
    fun unpaidPurchaseAnswersThePriceThenIsCanceled() {
        val mark = Engine.mark()
        entry.startPurchase("gems_small", "acc", "prof", 4)
        // The price comes as currency and micros before the cancel: 990000 micros is 0.99, the
        // same price listed for gems_small.
        assertEquals("[EUR, 990000]", callback(mark, 4))
        Engine.await(mark, "jniHandlePurchaseCanceled")
    }

    @Test
    fun consumeOfAnOwnedPurchaseIsOkElsePermanentError() {
        BillingClient.ownedPurchases += Purchase("{}", "", listOf("gems_big"), "order-1", "owned-token", 1L)
        val mark = Engine.mark()
        entry.consumePurchase("owned-token", "data", 5)
        assertEquals("[Ok]", callback(mark, 5))
        // The token was consumed by the first call, so the second one finds nothing to consume and
        // gets PermanentError.
        entry.consumePurchase("owned-token", "data", 6)
        assertEquals("[PermanentError]", callback(mark, 6))
    }

    @Test
    fun onlyUnacknowledgedPurchasesSignedForTheSetKeyReachTheEngine() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val other = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        // SHA1withRSA over the JSON bytes, Base64 encoded, is the signature each Purchase below
        // carries.
        fun signed(json: String, key: PrivateKey) = Base64.getEncoder().encodeToString(
            Signature.getInstance("SHA1withRSA").apply { initSign(key); update(json.toByteArray()) }.sign(),
        )
        fun purchase(id: Int, key: PrivateKey, acknowledged: Boolean = false): Purchase {
            val json = """{"orderId":"order-$id"}"""
            return Purchase(json, signed(json, key), listOf("gems_big"), "order-$id", "token-$id", 1000L, isAcknowledged = acknowledged)
        }
        // Purchase 1 is signed with the key that will be set, 2 with another key, and 3 is already
        // acknowledged, so only 1 may reach the engine.
        BillingClient.ownedPurchases += listOf(purchase(1, keys.private), purchase(2, other.private), purchase(3, keys.private, true))

        val mark = Engine.mark()
        entry.queryPurchases()
        // The first query runs before any key is set; waiting for its processPurchases trace keeps
        // it ahead of setPaymentVerifyKey.
        Engine.await(mark, "jniNativeTrace processPurchases called")
        // The key is passed as Base64 of the public key's X.509 encoding.
        entry.setPaymentVerifyKey(Base64.getEncoder().encodeToString(keys.public.encoded))
        entry.queryPurchases()
        Engine.await(mark, "jniHandlePurchase gems_big order-1 token-1 1000 {\"orderId\":\"order-1\"}")
        // Without the key the first query handed on nothing; the second only the valid one.
        assertEquals(1, Engine.since(mark).count { it.startsWith("jniHandlePurchase ") })
    }

    @Test
    fun callWhileConnectingWaitsForThatConnectionAndStopEndsPendingReconnects() {
        Engine.await(game.launchMark, "jniNativeTrace BillingClient setup finished")
        // A second connector on the same activity with an empty two-argument callback; waiting for
        // the game's own setup first keeps that setup out of the counts taken from the mark.
        val connector = BillingClientConnector(game.activity, { _, _ -> }, SupervisorJob())
        val attempts = { mark: Int -> Engine.since(mark).count { it.startsWith("jniNativeTrace next connection attempt") } }
        val mark = Engine.mark()
        var ready: Boolean? = null
        connector.start()
        // ready stays null until one of the two lambdas runs; true means the client block ran with
        // a ready client after the pending connection finished.
        connector.doWithClient({ ready = false }) { ready = it.isReady }
        Engine.until { ready != null }
        assertEquals(true, ready)
        Engine.await(mark, "jniNativeTrace BillingClient setup finished")
        // A single attempt shows that the waiting call joined the connection start had opened
        // instead of opening another.
        assertEquals(1, attempts(mark))

        val stopMark = Engine.mark()
        // The disconnect would lead to a reconnect; stop right after must cancel it, so no attempt
        // trace may appear in the next 2 s.
        connector.onBillingServiceDisconnected()
        connector.stop()
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) Engine.idle()
        assertEquals(0, attempts(stopMark))
    }
}

/*
 * Checks that a price request made while BillingClient is set unavailable before launch gets a
 * callback with an error array and code BILLING_UNAVAILABLE. The flag is shared, so it is set back
 * after the test.
 */
package com.evriro.taonga

import com.android.billingclient.api.BillingClient
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingUnavailableTest {
    @get:Rule val game = GameRule { BillingClient.unavailable = true }

    @After
    fun storeBack() {
        BillingClient.unavailable = false
    }

    @Test
    fun failedConnectionIsReportedThroughTheErrorArray() {
        val mark = Engine.mark()
        JnioEntry.instance.getPurchasePrices(3, "gems_small")
        val answer = Engine.await(mark, "jniPurchaseCallback 3 ")
        assertTrue(answer, answer.substringAfter(": ").startsWith("[error, code, BILLING_UNAVAILABLE, message, "))
    }
}

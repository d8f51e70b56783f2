/*
 * Passes purchase calls from the facade to BillingDept. Asynchronous results come back through one
 * purchase callback, picked by an index the caller supplies. Results travel as string arrays: a
 * currency code and amount, an empty array from the second startPurchase handler, the consume
 * result's name, or a flattened sku/price list.
 */
package com.evriro.taonga.jni

import com.evriro.taonga.billing.BillingDept
import com.evriro.taonga.billing.BillingError
import com.evriro.taonga.utils.withPos

class AndroidPurchaseDelegate(private val billing: BillingDept) : DelegateBase() {
    fun setPaymentVerifyKey(key: String) = billing.setPaymentVerifyKey(key)

    fun startPurchase(
        sku: String,
        obfuscatedAccountId: String,
        obfuscatedProfileId: String,
        priceDetailsCbIndex: Int
    ) = billing.startPurchase(sku, obfuscatedAccountId, obfuscatedProfileId,
        { currencyCode, amount ->
            arrayOf(currencyCode, amount.toString()).let {
                // The amount is turned into text with toString, so 4.99 is sent as "4.99" after
                // the currency code.
                callJniPurchaseCallback(priceDetailsCbIndex, it)
            }
        },
        {
            arrayOf<String>().let {
                callJniPurchaseCallback(priceDetailsCbIndex, it)
            }
        })

    fun consumePurchase(token: String, data: String, cbIndex: Int) =
        billing.consumePurchase(token, data) {
            arrayOf(
                it.name,
            ).let { data ->
                callJniPurchaseCallback(cbIndex, data)
            }
        }

    fun queryPurchases() = billing.queryPurchases()

    fun getPurchasePrices(cbIndex: Int, joinedSkuList: String) {
        // Splits on commas without trimming, so "a, b" gives skus "a" and " b", and an empty
        // string gives one empty sku.
        val skus = joinedSkuList.split(",")
        billing.getPurchasePrices(skus,
            { pricesBySku ->
                // [sku1, price1, sku2, price2, ...]
                val result = pricesBySku.entries.flatMapTo(mutableListOf<String>()) {
                    listOf(it.key, it.value)
                }.toTypedArray()
                callJniPurchaseCallback(cbIndex, result)
            },
            {
                // Errors reuse the same cbIndex, sending serialize's array in place of the
                // sku/price pairs.
                it.serialize()
                    .let { error ->
                        callJniPurchaseCallback(cbIndex, error)
                    }
            }
        )
    }

    private fun callJniPurchaseCallback(cbIndex: Int, data: Array<String>) =
        callbacks.purchaseCallback(cbIndex, "".withPos(2), data)
}

// Leading "error" marker followed by key/value pairs
internal fun BillingError.serialize(): Array<String> {
    // A null gpsError yields the string "null" for both gps fields.
    return arrayOf(
        "error",
        "code", billingClientCode.toString(),
        "message", message.toString(),
        "gps", isGpsAvailable.toString(),
        "gp", isGpInstalled.toString(),
        "gpsError", gpsError?.connectionResult.toString(),
        "gpsResolvable", gpsError?.isResolvable.toString()
    )
}

/*
 * Wraps Google Play Billing for one-time (INAPP) products: it looks up prices, launches the
 * purchase flow, consumes purchases and passes completed ones to caller-supplied callbacks. Every
 * client call goes through billingClientConnector.doWithClient, which takes a lambda that receives
 * an error and a lambda that receives the client. Purchases reach processPurchases by two routes:
 * onPurchasesUpdated after a flow, or queryPurchases for ones already owned. processPurchases
 * keeps only purchased, unacknowledged ones whose signature checks against paymentVerifyKey before
 * calling handlePurchase. Call start before any purchase callback can fire, and call
 * setPaymentVerifyKey before any purchase can pass the filter.
 */
package com.evriro.taonga.billing

import android.app.Activity
import android.util.Base64
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.evriro.banan.utils.namedCoroutineContext
import com.evriro.taonga.Dependencies
import com.evriro.taonga.jni.NativeTrace
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The class is the PurchasesUpdatedListener handed to the connector, and it is also the
 * CoroutineScope that startPurchaseImpl uses to switch to the main thread.
 */
class BillingDept(private val activity: Activity) : PurchasesUpdatedListener, CoroutineScope {
    /**
     * Built by namedCoroutineContext from the app scope's context, and the launch in
     * startPurchaseImpl runs within it.
     */
    override val coroutineContext: CoroutineContext = namedCoroutineContext("BillingDept", Dependencies.appScope.coroutineContext)
    /**
     * Passing this makes the connector the route by which purchase updates come back to
     * onPurchasesUpdated.
     */
    private val billingClientConnector = BillingClientConnector(activity, this, coroutineContext)

    /**
     * Both callbacks are set only in start, and a call to either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handlePurchaseCanceled: () -> Unit
    private lateinit var handlePurchase: (skuId: String, orderId: String, purchaseToken: String, purchaseTime: Double, json: String) -> Unit
    /**
     * Stays null until setPaymentVerifyKey succeeds, and while it is null processPurchases rejects
     * every purchase.
     */
    private var paymentVerifyKey: PublicKey? = null

    /**
     * Ok covers consumed and already-owned items. TemporaryError covers connection or network
     * codes and a client that is not ready. PermanentError covers every other response code.
     */
    enum class ConsumeResult {
        Ok,
        TemporaryError,
        PermanentError,
    }

    fun start(
        handlePurchase: (skuId: String, orderId: String, purchaseToken: String, purchaseTime: Double, json: String) -> Unit,
        handlePurchaseCanceled: () -> Unit
    ) {
        // The callbacks are stored before the connector starts, because onPurchasesUpdated and the
        // failure paths may invoke them as soon as the connector runs.
        this.handlePurchase = handlePurchase
        this.handlePurchaseCanceled = handlePurchaseCanceled
        billingClientConnector.start()
    }

    fun stop() {
        billingClientConnector.stop()
    }

    /**
     * Expects base64 of an X.509-encoded RSA public key. Bad base64 or key bytes make decode or
     * generatePublic throw, and then the previous key is left in place, because the assignment
     * comes last.
     */
    fun setPaymentVerifyKey(base64PublicKey: String) {
        val decoded = android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT)
        paymentVerifyKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decoded))
    }

    fun startPurchase(
        paymentOfferId: String,
        obfuscatedAccountId: String,
        obfuscatedProfileId: String,
        priceDetailsCb: (price: String, priceBaseUnits: Long) -> Unit,
        errorCb: () -> Unit
    ) {
        // The first parameter of priceDetailsCb receives the currency code, for example "USD", and
        // the second receives priceAmountMicros, so 1.99 arrives as 1990000. The purchase flow
        // starts only after that callback returns.
        querySkuDetails(paymentOfferId, { skuDetails ->
            val offerDetails = skuDetails.oneTimePurchaseOfferDetails!!
            val priceCurrencyCode = offerDetails.priceCurrencyCode
            priceDetailsCb(priceCurrencyCode, offerDetails.priceAmountMicros)
            startPurchaseImpl(skuDetails, obfuscatedAccountId, obfuscatedProfileId)
        }, {
            // When the lookup fails, both errorCb and handlePurchaseCanceled run, so the caller
            // hears about the failure through two routes.
            errorCb()
            handlePurchaseCanceled()
        })
    }

    fun consumePurchase(token: String, data: String, cb: (result: ConsumeResult) -> Unit) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        // data is only written to the trace and is not used for the consume request.
        NativeTrace.Api.nativeTrace("consumeAsync $token $data")
        billingClientConnector.doWithClient({ e ->
            NativeTrace.Api.nativeTrace("consumeAsync $token billing not ready. ${e.message}")
            // A client that is not ready is reported as TemporaryError, the same as the connection
            // codes below.
            cb(ConsumeResult.TemporaryError)
        }) { client ->
            client.consumeAsync(consumeParams) { billingResult, _ ->
                when (billingResult.responseCode) {
                    BillingResponseCode.OK,
                    BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        NativeTrace.Api.nativeTrace("consumeAsync $token ok")
                        cb(ConsumeResult.Ok)
                    }

                    BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingResponseCode.SERVICE_UNAVAILABLE,
                    BillingResponseCode.BILLING_UNAVAILABLE,
                    BillingResponseCode.NETWORK_ERROR -> {
                        NativeTrace.Api.nativeTrace("consumeAsync $token temporary error. ${billingResult.toInfoString()}")
                        cb(ConsumeResult.TemporaryError)
                    }

                    else -> {
                        NativeTrace.Api.nativeTrace("consumeAsync $token permanent error. ${billingResult.toInfoString()}")
                        cb(ConsumeResult.PermanentError)
                    }
                }
            }
        }
    }

    fun queryPurchases() {
        // A failure here is only traced, and no caller is told about it.
        billingClientConnector.doWithClient({
            NativeTrace.Api.nativeTrace("queryPurchases $it")
        }) { client ->
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(ProductType.INAPP)
                .build()
            
            // The response code is not checked, so whatever list comes back goes to
            // processPurchases.
            client.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchasesMutable ->
                NativeTrace.Api.nativeTrace("queryPurchases ${billingResult.toInfoString()}, size ${purchasesMutable.size}")
                processPurchases(purchasesMutable.toSet())
            }
        }
    }

    fun getPurchasePrices(skuList: List<String>, successCb: (Map<String, String>) -> Unit, errorCb: (BillingError) -> Unit) {
        // done lets the first outcome win. Whichever runs first, the failure lambda or the query
        // callback, sets the flag, and the other is ignored, so the caller gets exactly one of
        // successCb or errorCb.
        var done = false
        billingClientConnector.doWithClient({ e ->
            if (!done) {
                done = true
                errorCb(e)
            }
        }) { client ->
            val productList = skuList.map { sku ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(ProductType.INAPP)
                    .build()
            }
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
            
            client.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                if (!done) {
                    done = true
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        NativeTrace.Api.nativeTrace("querySkuDetailsAsync result $productDetailsList")
                        // Builds the map in skuList order and leaves out any sku that was not
                        // returned or has no one-time offer. For example, if [a, b] is asked for
                        // and only a comes back with "0,99 €", the result is {a="0,99 €"}.
                        val prices = skuList.mapNotNull { sku ->
                            productDetailsList.firstOrNull { it.productId == sku }?.oneTimePurchaseOfferDetails?.formattedPrice?.let { price ->
                                sku to price
                            }
                        }.toMap()
                        successCb(prices)
                    } else {
                        NativeTrace.Api.nativeTrace("querySkuDetailsAsync ${billingResult.toInfoString()}")
                        errorCb(createError("Failed to query product details", billingResult))
                    }
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchasesMutable: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                // A null list with OK does nothing.
                if (purchasesMutable != null) {
                    processPurchases(purchasesMutable.toSet())
                }
            }
            // Both a cancel and an already-owned item are reported through handlePurchaseCanceled.
            BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                NativeTrace.Api.nativeTrace("onPurchasesUpdated ${billingResult.toInfoString()}")
                handlePurchaseCanceled()
            }
            else -> {
                // Any other code is only traced, and no callback runs.
                NativeTrace.Api.nativeTrace("onPurchasesUpdated ${billingResult.toInfoString()}")
            }
        }
    }

    private fun startPurchaseImpl(skuDetails: ProductDetails, obfuscatedAccountId: String, obfuscatedProfileId: String) {
        billingClientConnector.doWithClient({ e ->
            NativeTrace.Api.nativeTrace("launchBillingFlow ${e.message}")
            handlePurchaseCanceled()
        }) { client ->
            NativeTrace.Api.nativeTrace("launchBillingFlow $skuDetails")
            
            val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails)
                .build()
            
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productDetailsParams))
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .build()
            
            // launchBillingFlow shows UI from activity, so it runs on Dispatchers.Main. An OK
            // result only means the flow opened, and the actual outcome arrives later in
            // onPurchasesUpdated.
            launch(Dispatchers.Main) {
                val billingResult = client.launchBillingFlow(activity, billingFlowParams)
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    NativeTrace.Api.nativeTrace("launchBillingFlow ok")
                } else {
                    NativeTrace.Api.nativeTrace("launchBillingFlow ${billingResult.toInfoString()}")
                    // When the flow fails to launch, the caller is told through
                    // handlePurchaseCanceled, the same as when the user cancels.
                    handlePurchaseCanceled()
                }
            }
        }
    }

    private fun querySkuDetails(sku: String, successCb: (productDetail: ProductDetails) -> Unit, errorCb: () -> Unit) {
        billingClientConnector.doWithClient({ e ->
            NativeTrace.Api.nativeTrace("querySkuDetailsAsync ${e.message}")
            errorCb()
        }) { client ->
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(ProductType.INAPP)
                    .build()
            )
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
            
            NativeTrace.Api.nativeTrace("querySkuDetailsAsync for $sku")
            client.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    // Picks the detail whose productId equals the sku requested, out of the
                    // returned list.
                    successCb(productDetailsList.firstOrNull { it.productId == sku }!!)
                } else {
                    NativeTrace.Api.nativeTrace("querySkuDetailsAsync ${billingResult.toInfoString()}")
                    errorCb()
                }
            }
        }
    }

    private fun processPurchases(purchasesSet: Set<Purchase>) {
        NativeTrace.Api.nativeTrace("processPurchases called $purchasesSet")

        val validPurchases = purchasesSet.filter {
            // The null check comes before verifyPurchase in the && chain, so verifyPurchase never
            // runs with a null key. Purchases that are already acknowledged are skipped here too.
            it.purchaseState == Purchase.PurchaseState.PURCHASED &&
            !it.isAcknowledged && 
            paymentVerifyKey != null &&
            verifyPurchase(it.originalJson, it.signature)
        }

        for (purchase in validPurchases) {
            // Only the first product of a multi-product purchase is passed on, and the others are
            // only traced.
            if (purchase.products.size > 1) {
                NativeTrace.Api.nativeTrace("Multiple SKU per purchase: ${purchase.products.joinToString()}")
            }
            // purchaseTime is milliseconds since the epoch, converted to Double for the callback.
            handlePurchase(purchase.products[0], purchase.orderId!!, purchase.purchaseToken, purchase.purchaseTime.toDouble(), purchase.originalJson)
        }
    }

    /**
     * Checks a SHA1withRSA signature over the UTF-8 bytes of signedData, using paymentVerifyKey.
     * Any exception, such as bad base64 or an unusable key, is traced and returns false rather
     * than propagating.
     */
    private fun verifyPurchase(signedData: String, signature: String): Boolean {
        return try {
            val decodedSignature = android.util.Base64.decode(signature, android.util.Base64.DEFAULT)
            val sig = java.security.Signature.getInstance("SHA1withRSA").apply {
                initVerify(paymentVerifyKey)
                update(signedData.toByteArray())
            }
            if (!sig.verify(decodedSignature)) {
                NativeTrace.Api.nativeTrace("Signature verification failed...\ndata: $signedData")
                false
            } else {
                true
            }
        } catch (e: Throwable) {
            NativeTrace.Api.nativeTrace("Signature verification failed with error $e\ndata: $signedData")
            false
        }
    }

    /**
     * Both arguments are optional and are passed to createBillingError together with activity.
     */
    private fun createError(message: String? = null, result: BillingResult? = null): BillingError {
        return createBillingError(activity, message, result)
    }
}

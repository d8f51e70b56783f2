/*
 * Stand-in for the Play Billing client (com.android.billingclient.api), a store service that is
 * not rebuilt. It connects at once, answers product queries from billing-catalogue.properties and
 * lets every purchase flow end unpaid (USER_CANCELED). Owned purchases exist only when code among
 * the tests puts one into [ownedPurchases].
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Properties

/**
 * Imitates the Play Billing client and its parameter types without any store connection: each
 * callback is posted to a main-looper Handler, products come from the billing-catalogue.properties
 * resource, and owned purchases come only from the shared ownedPurchases list. Unlike the library,
 * onBillingServiceDisconnected here has an empty default body.
 */
fun interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected() {}
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class PendingPurchasesParams private constructor() {
    class Builder {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
        const val NETWORK_ERROR = 12
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun build() = BillingClient(listener)
    }

    var isReady: Boolean = false
        private set

    private val main = Handler(Looper.getMainLooper())

    /**
     * Always reports OK, or BILLING_UNAVAILABLE when unavailable is set, without contacting any
     * store.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = !unavailable
        val code = if (unavailable) BillingResponseCode.BILLING_UNAVAILABLE else BillingResponseCode.OK
        main.post { listener.onBillingSetupFinished(BillingResult(code)) }
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * Always answers OK from the local catalogue, whatever product type is asked for; an id
     * missing from the catalogue is simply left out of the list.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = params.productList.mapNotNull { product -> catalogue[product.productId] }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    /** The flow is shown and the buyer leaves it: nothing is paid. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Unlike Play Billing, no purchase screen is started; the activity and params are ignored.
        main.post {
            listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not paid"), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val owned = ownedPurchases.removeAll { it.purchaseToken == params.purchaseToken }
        val code = if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(BillingResult(code), params.purchaseToken) }
    }

    /**
     * The requested product type is ignored, so every owned purchase is returned, whereas Play
     * Billing returns only purchases of that type.
     */
    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val owned = ownedPurchases.toMutableList()
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned) }
    }

    companion object {
        /** Whether this device has no billing service (no store account, say). */
        @Volatile var unavailable = false

        /** Purchases the store says this user owns. */
        val ownedPurchases: MutableList<Purchase> = java.util.concurrent.CopyOnWriteArrayList()

        private val catalogue: Map<String, ProductDetails> by lazy {
            val props = Properties()
            BillingClient::class.java.classLoader!!.getResourceAsStream("billing-catalogue.properties")?.reader(Charsets.UTF_8)?.use(props::load)
            props.stringPropertyNames().associateWith { id ->
                val (price, micros, currency) = props.getProperty(id).split("|").map(String::trim)
                ProductDetails(id, ProductType.INAPP, ProductDetails.OneTimePurchaseOfferDetails(price, micros.toLong(), currency))
            }
        }

        @JvmStatic fun newBuilder(context: Context) = Builder()
    }
}

class ProductDetails(val productId: String, val productType: String, val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

    override fun toString() = "ProductDetails($productId, ${oneTimePurchaseOfferDetails?.formattedPrice})"
}

class Purchase(
    val originalJson: String,
    val signature: String,
    val products: List<String>,
    val orderId: String?,
    val purchaseToken: String,
    val purchaseTime: Long,
    val purchaseState: Int = PurchaseState.PURCHASED,
    val isAcknowledged: Boolean = false,
) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    override fun toString() = "Purchase($orderId, $products)"
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var type = BillingClient.ProductType.INAPP
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = QueryPurchasesParams(type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = BillingClient.ProductType.INAPP
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(type: String) = apply { this.type = type }
            fun build() = Product(id, type)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = listOf<Product>()
        fun setProductList(list: List<Product>) = apply { this.list = list }
        fun build() = QueryProductDetailsParams(list)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        class Builder {
            private var details: ProductDetails? = null
            fun setProductDetails(details: ProductDetails) = apply { this.details = details }
            fun build() = ProductDetailsParams(details!!)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun setObfuscatedAccountId(id: String) = this
        fun setObfuscatedProfileId(id: String) = this
        fun build() = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

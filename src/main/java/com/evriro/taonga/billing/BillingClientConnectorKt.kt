package com.evriro.taonga.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs in GlobalScope, so cb runs off the UI thread; the returned Job can cancel it before cb
 * runs.
 */
internal fun doWithDelay(delayMillis: Long, cb: () -> Unit) = GlobalScope.launch {
    delay(delayMillis)
    cb()
}

/**
 * Example: "ITEM_NOT_OWNED(<debug message>)".
 */
fun BillingResult.toInfoString() = "${codeString()}($debugMessage)"

/**
 * Codes not listed map to "UNKNOWN_<code>".
 */
fun BillingResult.codeString() = when (responseCode) {
    BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
    BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
    BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
    BillingResponseCode.OK -> "OK"
    BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
    BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
    BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
    BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
    BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
    BillingResponseCode.ERROR -> "ERROR"
    BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
    BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
    else -> "UNKNOWN_${responseCode}"
}

/**
 * A success gives "Ok", a failure gives "Error(<exception message>)".
 */
private fun Result<*>.toInfoString() = this.exceptionOrNull()?.let { "Error(${it.message})" } ?: "Ok"

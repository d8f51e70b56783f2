/*
 * Billing failure as a throwable that can also carry diagnostic details.
 */
package com.evriro.taonga.billing

import android.content.Context
import com.android.billingclient.api.BillingResult
import com.evriro.taonga.utils.GpsError
import com.evriro.taonga.utils.checkGooglePlayServicesAvailable
import com.evriro.taonga.utils.checkGooglePlayStoreAvailable
import com.evriro.taonga.utils.isAvailable

/**
 * Details that are not set stay null.
 */
data class BillingError(
    override val message: String?,
    val billingClientCode: String? = null,
    val isGpsAvailable: Boolean? = null,
    val isGpInstalled: Boolean? = null,
    val gpsError: GpsError? = null,
) : Throwable(message)

/**
 * Both Play checks run on every call; with no result, code is null and the text ends "(dbg:
 * null)".
 */
fun createBillingError(
    context: Context,
    message: String? = null,
    result: BillingResult? = null
): BillingError {
    val isGpsAvailableResult = checkGooglePlayServicesAvailable(context)
    // Set only when the failure is a GpsError, otherwise null.
    val gpsError = isGpsAvailableResult.exceptionOrNull() as? GpsError
    val isGpAvailableResult = checkGooglePlayStoreAvailable(context)
    return BillingError(
        "$message (dbg: ${result?.debugMessage})",
        result?.codeString(),
        isGpsAvailableResult.isSuccess,
        isGpAvailableResult.isAvailable(),
        gpsError,
    )
}

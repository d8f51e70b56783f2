/*
 * Billing failure as a throwable that can also carry diagnostic details.
 */
package com.evriro.taonga.billing

import com.evriro.taonga.utils.GpsError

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

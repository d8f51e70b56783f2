@file:JvmName("AndroidPurchaseDelegateKt")

package com.evriro.taonga.jni

import com.evriro.taonga.billing.BillingError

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

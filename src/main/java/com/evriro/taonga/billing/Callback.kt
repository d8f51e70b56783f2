/*
 * Forwards billing outcomes to a required success handler or to an optional failure handler.
 */
package com.evriro.taonga.billing

import com.android.billingclient.api.BillingClient

internal class Callback(
    private val successCb: (client: BillingClient) -> Unit,
    private val failureCb: ((error: BillingError) -> Unit)?
) {

    fun onSuccess(client: BillingClient) {
        successCb(client)
    }

    /**
     * When no failure handler was given, this does nothing and returns null.
     */
    fun onFailure(error: BillingError) = failureCb?.invoke(error)

}

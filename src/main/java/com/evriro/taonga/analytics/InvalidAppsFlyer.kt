/*
 * Stands in for AppsFlyer. Every call only writes a debug log when a Timber tree is planted, the
 * id is empty and the customer id is always null.
 */
package com.evriro.taonga.analytics

import com.evriro.taonga.utils.joinToString
import timber.log.Timber

class InvalidAppsFlyer : AppsFlyerService {
    override fun getId() = ""
    override fun getCustomerId(): String? {
            if (Timber.treeCount != 0) Timber.d("getCustomerId")
            return null
        }

    override fun logEvent(name: String, params: Map<String, Any>) {
        if (Timber.treeCount != 0) Timber.d("logEvent $name - ${params.joinToString()}")
    }

    override fun setCustomerIdAndLogSession(cuid: String) {
        if (Timber.treeCount != 0) Timber.d("setCustomerIdAndLogSession - $cuid")
    }

    override fun updateServerUninstallToken(token: String) {
        if (Timber.treeCount != 0) Timber.d("updateServerUninstallToken - $token")
    }
}

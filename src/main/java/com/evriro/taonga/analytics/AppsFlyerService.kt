/*
 * Declares the AppsFlyer operations the app uses: event logging, customer id and session handling,
 * uninstall token updates and id lookup.
 */
package com.evriro.taonga.analytics

import com.evriro.taonga.privacy.PrivacyDependentService

interface AppsFlyerService : PrivacyDependentService {
    fun logEvent(name: String, params: Map<String, Any> = emptyMap())
    fun getCustomerId(): String?
    fun setCustomerIdAndLogSession(cuid: String)
    fun updateServerUninstallToken(token: String)
    fun getId(): String
}

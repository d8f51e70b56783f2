/*
 * Forwards each AppsFlyerService call to the given AppsFlyerLib and passes along the held context.
 * Creating an instance also pushes any saved FCM token as the uninstall token.
 */
package com.evriro.taonga.analytics

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.evriro.taonga.utils.Prefs

class ConsentAwareAppsFlyer(private val af: AppsFlyerLib, private val context: Context) : AppsFlyerService {
    init {
        // The token is pushed only when one is stored. A null token skips the call.
        Prefs.getFcmToken(context)?.let(::updateServerUninstallToken)
    }

    override fun logEvent(name: String, params: Map<String, Any>) = af.logEvent(context, name, params)
    /**
     * Reads the id from the shared AppsFlyerProperties rather than asking the injected library.
     */
    override fun getCustomerId() = AppsFlyerProperties.getInstance().getString("AppUserId")

    override fun setCustomerIdAndLogSession(cuid: String) = af.setCustomerIdAndLogSession(cuid, context)
    override fun updateServerUninstallToken(token: String) = af.updateServerUninstallToken(context, token)

    /**
     * A null UID from the library becomes an empty string, so callers never get null.
     */
    override fun getId() = af.getAppsFlyerUID(context) ?: ""
}

/*
 * Turns the user's privacy consent into a Pushwoosh service, starting or shutting down the SDK
 * each time consent is applied.
 */
package com.evriro.taonga.notifications

import android.content.Context
import com.pushwoosh.Pushwoosh
import com.pushwoosh.inapp.InAppManager
import com.evriro.taonga.privacy.PrivacyConsent
import com.evriro.taonga.privacy.PrivacyDependentServiceProvider

class PushwooshProvider(private val context: Context) : PrivacyDependentServiceProvider<PushwooshService> {
    /**
     * The SDK singleton is fetched only once a consent is first applied.
     */
    private val pw: Pushwoosh by lazy { Pushwoosh.getInstance() }

    // Handed on unresolved so the in-app manager is only created when first used
    private val pwInApp: Lazy<InAppManager> = lazy { InAppManager.getInstance() }

    override fun provideServiceForConsent(consent: PrivacyConsent): PushwooshService {
        // Allowed starts server communication before registering; denied unregisters before
        // stopping it, so each consent change leaves push registration matching the user's choice.
        return if (consent.isPushwooshAllowed) {
            pw.startServerCommunication()
            pw.registerForPushNotifications()
            AllowedPushwoosh(pw, pwInApp, context)
        } else {
            pw.unregisterForPushNotifications()
            pw.stopServerCommunication()
            DeniedPushwoosh()
        }
    }
}

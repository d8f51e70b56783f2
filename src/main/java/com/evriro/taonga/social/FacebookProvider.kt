/*
 * Chooses the Facebook implementation from the user's privacy consent, building a new service
 * object on each call.
 */
package com.evriro.taonga.social

import com.facebook.FacebookSdk
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.privacy.PrivacyConsent
import com.evriro.taonga.privacy.PrivacyDependentServiceProvider

internal class FacebookProvider(
    private val activity: TaongaActivity,
) : PrivacyDependentServiceProvider<FacebookService> {
    /**
     * Runs once, on first access, which only happens when consent allows Facebook. A denial
     * therefore never initializes the SDK. Auto event logging and advertiser ID collection are
     * switched off before fullyInitialize.
     */
    private val fb by lazy {
        FacebookSdk.apply {
            setAutoLogAppEventsEnabled(false)
            setAdvertiserIDCollectionEnabled(false)
            fullyInitialize()
        }
    }

    override fun provideServiceForConsent(consent: PrivacyConsent): FacebookService {
        return if (consent.isFacebookAllowed) {
            AllowedFacebook(fb, activity)
        } else {
            DeniedFacebook()
        }
    }
}

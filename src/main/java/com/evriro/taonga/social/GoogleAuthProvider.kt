/*
 * Picks AllowedGoogleAuth or DeniedGoogleAuth from isGoogleSignInAllowed, building a new instance
 * on each call. No SDK setup happens here.
 */
package com.evriro.taonga.social

import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.privacy.PrivacyConsent
import com.evriro.taonga.privacy.PrivacyDependentServiceProvider

internal class GoogleAuthProvider(
    private val activity: TaongaActivity,
) : PrivacyDependentServiceProvider<GoogleAuthService> {
    override fun provideServiceForConsent(consent: PrivacyConsent): GoogleAuthService {
        return if (consent.isGoogleSignInAllowed) {
            AllowedGoogleAuth(activity)
        } else {
            DeniedGoogleAuth()
        }
    }
}

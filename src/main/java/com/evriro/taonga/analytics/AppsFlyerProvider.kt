/*
 * Supplies the AppsFlyer service for a privacy consent and applies GDPR consent before starting
 * the SDK. Setup runs lazily and once; if it throws, the error is traced and every call returns
 * InvalidAppsFlyer.
 */
package com.evriro.taonga.analytics

import android.content.Context
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerLib
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.privacy.PrivacyConsent
import com.evriro.taonga.privacy.PrivacyDependentServiceProvider

class AppsFlyerProvider(
    private val context: Context
) : PrivacyDependentServiceProvider<AppsFlyerService> {

    private val af: AppsFlyerLib? by lazy {
        try {
            setupAppsFlyer(context)
        } catch (e: Throwable) {
            NativeTrace.nativeTrace(e, "Error creating AppsFlyer analytics")
            null
        }
    }

    override fun provideServiceForConsent(consent: PrivacyConsent): AppsFlyerService {
        return af?.run {
            // One consent flag serves both data usage and ads personalization. It is set before
            // start on every call, and each call builds a new wrapper.
            setConsentData(
                AppsFlyerConsent.forGDPRUser(consent.isAppsFlyerAllowed, consent.isAppsFlyerAllowed)
            )
            start(context)

            ConsentAwareAppsFlyer(this, context)
        } ?: InvalidAppsFlyer()
    }
}

/*
 * Supplies a Firebase analytics service that depends on privacy consent. The Firebase instance is
 * created lazily with collection switched off. Each consent request applies the consent, then
 * enables collection and wraps the instance; if creation failed, a fallback service is returned.
 */
package com.evriro.taonga.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.evriro.taonga.Dependencies
import com.evriro.taonga.privacy.PrivacyConsent
import com.evriro.taonga.privacy.PrivacyDependentServiceProvider
import timber.log.Timber

internal class FirebaseAnalyticsProvider : PrivacyDependentServiceProvider<FirebaseAnalyticsService> {
    /**
     * Built on first access only; a throwable during creation is logged, reported through jnio and
     * cached as null, so later calls go straight to the fallback.
     */
    private val fa: FirebaseAnalytics? by lazy {
        try {
            Firebase.analytics.apply {
                setAnalyticsCollectionEnabled(false)
            }
        } catch (e: Throwable) {
            if (Timber.treeCount != 0) Timber.e(e, "Error creating Firebase analytics")
            Dependencies.jnio.onFirebaseAnalyticsInitFail()
            null
        }
    }

    override fun provideServiceForConsent(consent: PrivacyConsent): FirebaseAnalyticsService {
        fa
                ?.also {
                    it.applyConsent(consent)
                    it.setAnalyticsCollectionEnabled(true)
                }
                ?.let(::ConsentAwareFirebaseAnalytics)
                ?.let { return it }
        return InvalidFirebaseAnalytics()
    }
}

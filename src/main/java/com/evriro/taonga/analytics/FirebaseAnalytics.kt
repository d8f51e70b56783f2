/*
 * Maps a PrivacyConsent onto Firebase consent. The Firebase analytics flag sets analytics storage.
 * The Google analytics flag sets all three ad-related statuses together.
 */
package com.evriro.taonga.analytics

import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.evriro.taonga.privacy.PrivacyConsent

internal fun FirebaseAnalytics.applyConsent(consent: PrivacyConsent) {
    setConsent(ConsentBuilder().apply {
        analyticsStorage = (consent.isFirebaseAnalyticsAllowed.asStatus())
        // One status drives ad storage, ad user data and ad personalization, so these three can
        // never differ.
        consent.isGoogleAnalyticsAllowed.asStatus().let {
            adStorage = it
            adUserData = it
            adPersonalization = it
        }
    }.asMap())
}

private fun Boolean.asStatus(): ConsentStatus = if (this) ConsentStatus.GRANTED else ConsentStatus.DENIED

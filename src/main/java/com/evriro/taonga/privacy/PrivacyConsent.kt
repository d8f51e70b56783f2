/*
 * Immutable snapshot of one consent flag per named service, handed to service providers.
 */
package com.evriro.taonga.privacy

data class PrivacyConsent(
    val isGoogleAnalyticsAllowed: Boolean,
    val isFirebaseAnalyticsAllowed: Boolean,
    val isAppsFlyerAllowed: Boolean,
    val isFacebookAllowed: Boolean,
    val isPushwooshAllowed: Boolean,
    val isGoogleSignInAllowed: Boolean,
)

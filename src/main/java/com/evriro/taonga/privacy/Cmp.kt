package com.evriro.taonga.privacy

import android.app.Activity

/**
 * Every call returns a Result instead of throwing, so failures such as unsupported UI reach
 * callers as values.
 */
interface Cmp {
    /** returns whether user needs to acquire consent */
    suspend fun needToAcquireConsent(): Result<ConsentAcquireStatus>

    suspend fun getActiveConsent(): Result<PrivacyConsent?>

    /** Acquire consent from the user. */
    suspend fun acquireConsent(activity: Activity, showBroadStage: Boolean): Result<PrivacyConsent>

    /** Apply the user's consent settings. */
    suspend fun applyGdprConsent(consent: GdprConsent): Result<PrivacyConsent>

    /**
     * May fail; DummyCmp always returns a failure here.
     */
    suspend fun getGdprUiData(): Result<GdprUiData>

    suspend fun setLanguage(locale: String): Result<Unit>
}

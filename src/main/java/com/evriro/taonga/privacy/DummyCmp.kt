/*
 * Implements Cmp without any user interaction: consent acquisition is reported as Disabled, and
 * every consent lookup, acquisition or apply call succeeds with a new AllowAllConsent, while the
 * Activity, flag, consent and locale arguments are ignored.
 */
package com.evriro.taonga.privacy

import android.app.Activity

class DummyCmp : Cmp {
    override suspend fun getActiveConsent(): Result<PrivacyConsent> = Result.success(AllowAllConsent())

    override suspend fun needToAcquireConsent(): Result<ConsentAcquireStatus> =
        Result.success(ConsentAcquireStatus.Disabled)

    override suspend fun acquireConsent(activity: Activity, showBroadStage: Boolean): Result<PrivacyConsent> =
        Result.success(AllowAllConsent())

    override suspend fun applyGdprConsent(consent: GdprConsent): Result<PrivacyConsent> =
        Result.success(AllowAllConsent())

    /**
     * This is the only failing call here, so callers building a consent screen must handle its
     * failure.
     */
    override suspend fun getGdprUiData(): Result<GdprUiData> =
        Result.failure(UnsupportedOperationException("UI not supported for DummyCmp"))

    override suspend fun setLanguage(locale: String): Result<Unit> = Result.success(Unit)
}

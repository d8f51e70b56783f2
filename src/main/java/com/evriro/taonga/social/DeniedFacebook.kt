/*
 * Facebook service used when consent is withheld. Every call returns a failed Result with
 * PrivacyDeniedException, so callers handle a denial like any other auth error.
 */
package com.evriro.taonga.social

import com.evriro.taonga.privacy.PrivacyDeniedException

internal class DeniedFacebook : FacebookService {
    override suspend fun getAuth(): Result<SocialAuthData> {
        return Result.failure(PrivacyDeniedException())
    }

    override suspend fun loginWithFacebook(loginBroker: String): Result<SocialAuthData> {
        return Result.failure(PrivacyDeniedException())
    }

    override suspend fun refreshAuth(): Result<SocialAuthData> {
        return Result.failure(PrivacyDeniedException())
    }
}

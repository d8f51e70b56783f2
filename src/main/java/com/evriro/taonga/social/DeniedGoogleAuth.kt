/*
 * Google sign-in service used when consent is withheld. Both calls fail with
 * PrivacyDeniedException and never reach Google code.
 */
package com.evriro.taonga.social

import com.evriro.taonga.privacy.PrivacyDeniedException

internal class DeniedGoogleAuth : GoogleAuthService {
    override suspend fun loginWithGoogle(showSignedInUi: Boolean): Result<SocialAuthData> {
        return Result.failure(PrivacyDeniedException())
    }

    override suspend fun getGoogleAuthSilently(): Result<SocialAuthData> {
        return Result.failure(PrivacyDeniedException())
    }
}

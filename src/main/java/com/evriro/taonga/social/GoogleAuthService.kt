/*
 * Google sign-in contract: an interactive login and a silent lookup. Both may succeed with null
 * data.
 */
package com.evriro.taonga.social

import com.evriro.taonga.privacy.PrivacyDependentService

interface GoogleAuthService : PrivacyDependentService {
    suspend fun loginWithGoogle(showSignedInUi: Boolean): Result<SocialAuthData?>

    suspend fun getGoogleAuthSilently(): Result<SocialAuthData?>
}

/*
 * Google sign-in used when privacy consent permits it. Each method forwards to the package-level
 * function of the same name, passing along this activity.
 */
package com.evriro.taonga.social

import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.utils.getActivityResultFlow

internal class AllowedGoogleAuth(
    private val activity: TaongaActivity,
) : GoogleAuthService {
    override suspend fun loginWithGoogle(showSignedInUi: Boolean): Result<SocialAuthData?> {
        val eventFlow = activity.getActivityResultFlow()
        // With three arguments this resolves to the package-level function, not back to this
        // member.
        return loginWithGoogle(activity, eventFlow, showSignedInUi)
    }
    override suspend fun getGoogleAuthSilently(): Result<SocialAuthData?> {
        return getGoogleAuthSilently(activity)
    }
}

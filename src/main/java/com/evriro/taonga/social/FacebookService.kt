/*
 * Facebook auth contract. getAuth and login may succeed with null data, while refreshAuth must
 * return data when it succeeds.
 */
package com.evriro.taonga.social

import com.evriro.taonga.privacy.PrivacyDependentService

interface FacebookService : PrivacyDependentService {
    suspend fun getAuth(): Result<SocialAuthData?>

    suspend fun loginWithFacebook(loginBroker: String): Result<SocialAuthData?>

    suspend fun refreshAuth(): Result<SocialAuthData>
}

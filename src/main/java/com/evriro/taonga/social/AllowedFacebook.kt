/*
 * Facebook sign-in used when privacy consent permits it. Login goes through a login helper on the
 * SDK object, handing it the activity, the broker string and the activity's result flow. getAuth
 * asks the activity for the current Facebook auth. refreshAuth turns the SDK's callback-based
 * token refresh into a suspend call that resumes when either callback runs.
 */
package com.evriro.taonga.social

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.jni.NativeTrace.Api.nativeTrace
import com.evriro.taonga.utils.getActivityResultFlow
import kotlinx.coroutines.CompletableDeferred

internal class AllowedFacebook(
    private val fb: FacebookSdk,
    private val activity: TaongaActivity,
) : FacebookService {
    override suspend fun loginWithFacebook(loginBroker: String): Result<SocialAuthData?> {
        val eventFlow = activity.getActivityResultFlow()
        return fb.loginWithFacebook(activity, loginBroker, eventFlow)
    }

    override suspend fun getAuth(): Result<SocialAuthData?> {
        return activity.getFacebookAuth()
    }

    override suspend fun refreshAuth(): Result<SocialAuthData> {
        // The SDK invokes one of the two callbacks below, and each completes this deferred. If
        // neither runs, await suspends forever.
        val deferred = CompletableDeferred<Result<SocialAuthData>>()

        AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
            override fun OnTokenRefreshed(accessToken: AccessToken?) {
                if (accessToken != null) {
                    nativeTrace("Facebook token refreshed, new expiration date: ${accessToken.expires}")
                    deferred.complete(Result.success(SocialAuthData(accessToken.userId, accessToken.token)))
                } else {
                    // A refresh reported as successful but with no token still becomes a failure,
                    // so a successful Result always carries data.
                    deferred.complete(Result.failure(FacebookException("Facebook token refreshed but not returned")))
                }
            }

            override fun OnTokenRefreshFailed(exception: FacebookException?) {
                // Only the message is carried over, not the original exception as a cause.
                // "Unknown error" is used when the exception or its message is null.
                deferred.complete(Result.failure(FacebookException(exception?.message ?: "Unknown error")))
            }
        })

        return deferred.await()
    }
}

/*
 * Relays the results of Facebook and Google sign-in calls to the shared callbacks object through
 * handleSocialAuth. Each suspend method gets its service from Dependencies and waits for a Result.
 * That Result is then mapped in one of three ways: auth data sends the token and userId, null auth
 * data sends either an empty call or a cancellation, and a failure sends an exception string.
 */
package com.evriro.taonga.jni

import com.evriro.taonga.Dependencies

class AndroidSocialDelegate : DelegateBase() {
    suspend fun getFacebookAuth() {
        val service = Dependencies.facebook.value
        service.getAuth()
            .onSuccess { authResult ->
                if (authResult == null) {
                    // A null result from a silent lookup gets an argument-free report, whereas the
                    // interactive logins treat null as a cancellation.
                    callbacks.handleSocialAuth()
                } else {
                    callbacks.handleSocialAuth(authResult.token, authResult.userId)
                }
            }
            .onFailure { e ->
                callbacks.handleSocialAuth(exception = "Failed to get Facebook auth: ${e.message}")
            }
    }

    suspend fun refreshFacebookAuth() {
        val service = Dependencies.facebook.value
        // The success value is used without a null check, and a failure passes the raw message,
        // which may be null.
        service.refreshAuth()
            .onSuccess { authResult ->
                callbacks.handleSocialAuth(authResult.token, authResult.userId)
            }
            .onFailure { e ->
                callbacks.handleSocialAuth(exception = e.message)
            }
    }

    suspend fun showFacebookLogin(loginBroker: String?) {
        val service = Dependencies.facebook.value
        // A null broker is sent as an empty string.
        service.loginWithFacebook(loginBroker.orEmpty())
            .onSuccess { authResult ->
                // No auth data means the user cancelled the login
                if (authResult == null) {
                    callbacks.handleSocialAuth(isCanceled = true)
                } else {
                    callbacks.handleSocialAuth(authResult.token, authResult.userId)
                }
            }
            .onFailure { e ->
                callbacks.handleSocialAuth(exception = e.message)
            }
    }

    suspend fun getGoogleAuth() {
        val service = Dependencies.googleAuth.value
        service.getGoogleAuthSilently()
            .onSuccess { authResult ->
                if (authResult == null) {
                    callbacks.handleSocialAuth()
                } else {
                    callbacks.handleSocialAuth(authResult.token, authResult.userId)
                }
            }
            .onFailure { e ->
                callbacks.handleSocialAuth(exception = "Failed to get Google auth: ${e.stackTraceToString()}")
            }
    }

    suspend fun showGoogleLogin(showSignedInUi: Boolean) {
        val service = Dependencies.googleAuth.value
        service.loginWithGoogle(showSignedInUi)
            .onSuccess { authResult ->
                if (authResult != null) {
                    callbacks.handleSocialAuth(authResult.token, authResult.userId)
                } else {
                    // No auth data means the user cancelled the login
                    callbacks.handleSocialAuth(isCanceled = true)
                }
            }
            .onFailure { e ->
                callbacks.handleSocialAuth(
                    exception = "Failed to sign in with Google: ${e.message}\n${e.stackTraceToString()}"
                )
            }
    }
}

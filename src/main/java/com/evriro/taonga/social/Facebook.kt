/*
 * Turns the Facebook SDK's callback-based sign-in into suspend functions that return
 * Result<SocialAuthData?>. getFacebookAuth asks the SDK for the login status, waits for the
 * answer, then builds auth data from the current access token. loginWithFacebook registers a login
 * callback, starts login, and passes the first Facebook activity result from the given flow to the
 * callback manager. Both functions call the SDK on the main thread, complete a CompletableDeferred
 * from SDK callbacks and await it. A success holding null means no usable session or a cancelled
 * login; a failure holds the SDK error.
 */
package com.evriro.taonga.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.LoginStatusCallback
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.evriro.banan.utils.await
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.utils.applyNone
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

suspend fun Context.getFacebookAuth(): Result<SocialAuthData?> {
    // The deferred carries the callback's answer out of the SDK callback so the suspend function
    // can wait on it.
    val deferredSignedIn = CompletableDeferred<Boolean>()
    withContext(Dispatchers.Main) {
        LoginManager.getInstance().retrieveLoginStatus(this@getFacebookAuth, object : LoginStatusCallback {
            override fun onCompleted(accessToken: AccessToken) {
                NativeTrace.nativeTrace("Facebook access confirmed")
                deferredSignedIn.complete(true)
            }

            override fun onFailure() {
                NativeTrace.nativeTrace("Facebook access fail")
                deferredSignedIn.complete(false)
            }

            override fun onError(exception: Exception) {
                NativeTrace.nativeTrace("Facebook login error: $exception")
                // This exception reappears from the await below, where runCatching turns it into
                // the failure result.
                deferredSignedIn.completeExceptionally(exception)
            }
        })
    }

    // No login status within the timeout counts as signed in
    val signedIn = runCatching { deferredSignedIn.await(300L) ?: true }
    val token = AccessToken.getCurrentAccessToken().applyNone {
        NativeTrace.nativeTrace("No Facebook token found")
    }
    // This is non-null only for a token that exists and has expired, so a null value here also
    // covers the missing-token case.
    val tokenExpire: Date? = if (token != null && token.isExpired) token.expires else null
    return if (signedIn.isSuccess)
        // Auth data is built only when the status was true or timed out, a token exists, and it
        // has not expired. Every other path, including the expired-token log, gives null, because
        // the final let always returns null.
        Result.success(
            if (signedIn.getOrThrow() && token != null && tokenExpire == null)
                SocialAuthData(token.userId, token.token)
            else
                tokenExpire?.let {
                    NativeTrace.nativeTrace("Facebook token expired at $it")
                }.let { null }
        )
    else
        Result.failure(signedIn.exceptionOrNull()!!)
}

suspend fun FacebookSdk.loginWithFacebook(
    activity: Activity,
    loginBroker: String,
    activityResultFlow: Flow<Triple<Int, Int, Intent?>>
): Result<SocialAuthData?> {
    val loginManager = LoginManager.getInstance().apply {
        // For example, "web" gives WEB_ONLY, and any unrecognized value such as "foo" gives
        // NATIVE_WITH_FALLBACK.
        loginBehavior = when (loginBroker) {
            "native" -> LoginBehavior.NATIVE_ONLY
            "web" -> LoginBehavior.WEB_ONLY
            else -> LoginBehavior.NATIVE_WITH_FALLBACK
        }
    }
    val callbackManager = CallbackManager.Factory.create()
    val deferredLoginResult = CompletableDeferred<Result<SocialAuthData?>>()
    // Records every activity result seen, including non-Facebook ones, so error messages show what
    // arrived. For example, a result with request code 5, result code 0 and no data appends
    // "(requestCode 5, resultCode 0, data null)".
    var activityResultLog = ""
    withContext(Dispatchers.Main) {
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                NativeTrace.nativeTrace("Facebook login success")
                // Each callback path unregisters before completing, so this callback manager is
                // detached whatever the outcome.
                loginManager.unregisterCallback(callbackManager)
                deferredLoginResult.complete(
                    Result.success(
                        SocialAuthData(
                            result.accessToken.userId,
                            result.accessToken.token
                        )
                    )
                )
            }

            override fun onCancel() {
                NativeTrace.nativeTrace("Facebook login cancel")
                loginManager.unregisterCallback(callbackManager)
                deferredLoginResult.complete(Result.success(null))
            }

            override fun onError(error: FacebookException) {
                NativeTrace.nativeTrace("Facebook login error")
                loginManager.unregisterCallback(callbackManager)
                deferredLoginResult.complete(
                    Result.failure(
                        FacebookException(
                            error.message + " " + activityResultLog,
                            error
                        )
                    )
                )
            }

        })
        // The callback is registered before login starts, so the result of this login is never
        // missed.
        loginManager.logIn(activity, listOf("email"))
        // Forward the first Facebook activity result to the callback manager
        val fbLoginResult = activityResultFlow
            .catch { e ->
                NativeTrace.nativeTrace(e, "Can't receive activity result")
            }
            .onEach { (requestCode, resultCode, data) ->
                activityResultLog += "(requestCode $requestCode, resultCode $resultCode, ${
                    if (data == null) "data null" else "has data"
                })"
            }
            .firstOrNull {
                // Collection stops at the first Facebook request code. If the flow ends or errors
                // first, catch ends it quietly and firstOrNull returns null.
                FacebookSdk.isFacebookRequestCode(it.first)
            }
        if (fbLoginResult != null) {
            // This hands the result to the callback registered above, which completes the
            // deferred.
            callbackManager.onActivityResult(fbLoginResult.first, fbLoginResult.second, fbLoginResult.third)
        } else {
            // With no matching result, the callbacks never run, so this branch must unregister and
            // complete the deferred itself; otherwise the await below would wait forever.
            loginManager.unregisterCallback(callbackManager)
            deferredLoginResult.complete(
                Result.failure(
                    FacebookException(
                        "No FB activity result received: $activityResultLog"
                    )
                ))
        }
    }
    return deferredLoginResult.await()
}

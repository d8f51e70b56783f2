/* Part of the Facebook login stand-in (see com.facebook.FacebookSdk). */
package com.facebook.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.LoginStatusCallback

enum class LoginBehavior { NATIVE_WITH_FALLBACK, NATIVE_ONLY, WEB_ONLY }

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    var loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK

    /** Completes with the cached token while it is valid, else fails. */
    fun retrieveLoginStatus(context: Context, callback: LoginStatusCallback) {
        FacebookSdk.context = context.applicationContext
        val token = AccessToken.getCurrentAccessToken()
        if (token != null && !token.isExpired) callback.onCompleted(token) else callback.onFailure()
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.callback = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callbackManager.callback = null
    }

    /**
     * loginBehavior is only passed as an extra that the login screen ignores. The real SDK uses it
     * to choose between the native app and the web.
     */
    fun logIn(activity: Activity, permissions: Collection<String>) {
        FacebookSdk.context = activity.applicationContext
        @Suppress("DEPRECATION")
        activity.startActivityForResult(
            Intent(activity, FacebookActivity::class.java).putExtra("permissions", ArrayList(permissions))
                .putExtra("behavior", loginBehavior.name),
            FacebookSdk.LOGIN_REQUEST_CODE,
        )
    }

    internal fun finishLogin(callback: FacebookCallback<LoginResult>?, resultCode: Int, data: Intent?) {
        val userId = data?.getStringExtra(FacebookActivity.USER_ID)
        when {
            resultCode == Activity.RESULT_CANCELED -> callback?.onCancel()
            resultCode == Activity.RESULT_OK && !userId.isNullOrBlank() -> {
                val token = AccessToken.issue(userId)
                AccessToken.setCurrentAccessToken(token)
                callback?.onSuccess(LoginResult(token))
            }
            else -> callback?.onError(FacebookException(data?.getStringExtra(FacebookActivity.ERROR) ?: "Login failed"))
        }
    }

    companion object {
        private val shared by lazy { LoginManager() }

        @JvmStatic fun getInstance() = shared
    }
}

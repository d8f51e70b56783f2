/* Part of the Facebook login stand-in (see com.facebook.FacebookSdk). */
package com.facebook

import android.content.Intent
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class CallbackManager private constructor() {
    internal var callback: FacebookCallback<LoginResult>? = null

    /**
     * Only the login request code is handled. The real SDK also dispatches other request codes.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (!FacebookSdk.isFacebookRequestCode(requestCode)) return false
        LoginManager.getInstance().finishLogin(callback, resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic fun create() = CallbackManager()
    }
}

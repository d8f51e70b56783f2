/*
 * Plain stand-in for the Facebook login SDK (a sign-in service, not rebuilt). The current token is
 * kept in the SDK's cache preferences; logging in opens [FacebookActivity], a plain screen where a
 * user name is entered and accepted or the login cancelled; its result becomes the callback's
 * success (a token for that user), cancel or error.
 */
package com.facebook

import android.annotation.SuppressLint
import android.content.Context
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

open class FacebookException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

interface LoginStatusCallback {
    fun onCompleted(accessToken: AccessToken)
    fun onFailure()
    fun onError(exception: Exception)
}

enum class AccessTokenSource { NONE, FACEBOOK_APPLICATION_WEB, WEB_VIEW }

@SuppressLint("StaticFieldLeak")
object FacebookSdk {
    const val LOGIN_REQUEST_CODE = 64206
    internal var context: Context? = null
    var isFullyInitialized = false
        private set

    /**
     * Both setters ignore their flag. The real SDK stores these settings and acts on them.
     */
    @JvmStatic fun setAutoLogAppEventsEnabled(enabled: Boolean) {}
    @JvmStatic fun setAdvertiserIDCollectionEnabled(enabled: Boolean) {}
    /**
     * Only sets the flag. The real SDK starts its initialization work here.
     */
    @JvmStatic fun fullyInitialize() {
        isFullyInitialized = true
    }

    @JvmStatic fun isFacebookRequestCode(requestCode: Int) = requestCode == LOGIN_REQUEST_CODE
}

class AccessToken(
    val token: String,
    val applicationId: String,
    val userId: String,
    val permissions: Collection<String?>?,
    val declinedPermissions: Collection<String?>?,
    val expiredPermissions: Collection<String?>?,
    val source: AccessTokenSource?,
    val expires: Date,
    val lastRefresh: Date,
    val dataAccessExpirationTime: Date,
    val graphDomain: String? = "facebook",
) {
    val isExpired: Boolean
        get() = !Date().before(expires)

    private fun toJSONObject(): JSONObject = JSONObject()
        .put("token", token).put("application_id", applicationId).put("user_id", userId)
        .put("permissions", JSONArray(permissions.orEmpty())).put("declined_permissions", JSONArray(declinedPermissions.orEmpty()))
        .put("expired_permissions", JSONArray(expiredPermissions.orEmpty())).put("source", source?.name)
        .put("expires_at", expires.time).put("last_refresh", lastRefresh.time)
        .put("data_access_expiration_time", dataAccessExpirationTime.time).put("graph_domain", graphDomain)

    interface AccessTokenRefreshCallback {
        fun OnTokenRefreshed(accessToken: AccessToken?)
        fun OnTokenRefreshFailed(exception: FacebookException?)
    }

    companion object {
        private const val PREFS = "com.facebook.AccessTokenManager.SharedPreferences"
        private const val KEY = "com.facebook.AccessTokenManager.CachedAccessToken"
        private const val DAY = 24 * 60 * 60 * 1000L

        @JvmStatic fun getCurrentAccessToken(): AccessToken? {
            val json = FacebookSdk.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(KEY, null)
                ?: return null
            return JSONObject(json).run {
                fun list(name: String) = optJSONArray(name)?.let { a -> (0 until a.length()).map { a.getString(it) } }
                AccessToken(
                    getString("token"), getString("application_id"), getString("user_id"),
                    list("permissions"), list("declined_permissions"), list("expired_permissions"),
                    optString("source").takeIf { it.isNotEmpty() }?.let(AccessTokenSource::valueOf),
                    Date(getLong("expires_at")), Date(getLong("last_refresh")),
                    Date(getLong("data_access_expiration_time")), optString("graph_domain"),
                )
            }
        }

        @JvmStatic fun setCurrentAccessToken(token: AccessToken?) {
            val prefs = FacebookSdk.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
            prefs.edit().apply {
                if (token == null) remove(KEY) else putString(KEY, token.toJSONObject().toString())
            }.commit()
        }

        /** A token for [userId] valid for 60 days, as a login or refresh gives. */
        internal fun issue(userId: String) = Date().let { now ->
            AccessToken("EAA${userId.hashCode().toUInt()}${now.time}", "local-facebook-app", userId,
                listOf("email"), emptyList(), emptyList(), AccessTokenSource.WEB_VIEW,
                Date(now.time + 60 * DAY), now, Date(now.time + 90 * DAY))
        }

        /**
         * Runs synchronously and makes a new token locally for the cached user, with no network
         * call. The real SDK refreshes through the Graph API and calls back later.
         */
        @JvmStatic fun refreshCurrentAccessTokenAsync(callback: AccessTokenRefreshCallback?) {
            val current = getCurrentAccessToken()
            if (current == null) {
                callback?.OnTokenRefreshFailed(FacebookException("No current access token to refresh"))
            } else {
                val refreshed = issue(current.userId)
                setCurrentAccessToken(refreshed)
                callback?.OnTokenRefreshed(refreshed)
            }
        }
    }
}

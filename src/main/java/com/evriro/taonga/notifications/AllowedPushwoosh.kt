/*
 * The Pushwoosh service while consent allows it: tags, events, hwid, push messages and the push
 * token all go to the SDK.
 */
package com.evriro.taonga.notifications

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.pushwoosh.Pushwoosh
import com.pushwoosh.firebase.PushwooshFcmHelper
import com.pushwoosh.inapp.InAppManager
import com.pushwoosh.tags.TagsBundle

class AllowedPushwoosh(
    private val pw: Pushwoosh,
    private val pwInApp: Lazy<InAppManager>,
    private val context: Context,
) : PushwooshService {
    override fun setTags(getBundle: () -> TagsBundle) = pw.setTags(getBundle())

    override fun postEvent(name: String, getTags: () -> TagsBundle) = pwInApp.value.postEvent(name, getTags())

    override val hwid: String?
        get() = pw.hwid

    override fun isPushwooshMessage(msg: RemoteMessage) = PushwooshFcmHelper.isPushwooshMessage(msg)

    override fun onMessageReceived(msg: RemoteMessage) {
        PushwooshFcmHelper.onMessageReceived(context, msg)
    }

    override fun onTokenRefresh(token: String) = PushwooshFcmHelper.onTokenRefresh(token)
}

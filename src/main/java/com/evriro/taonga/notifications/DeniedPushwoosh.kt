/*
 * The Pushwoosh service while consent denies it: nothing reaches the SDK and there is no hwid.
 */
package com.evriro.taonga.notifications

import com.google.firebase.messaging.RemoteMessage
import com.pushwoosh.tags.TagsBundle

class DeniedPushwoosh : PushwooshService {
    override fun setTags(getBundle: () -> TagsBundle) {}

    override fun postEvent(name: String, getTags: () -> TagsBundle) {}

    override val hwid: String?
        get() = null

    override fun isPushwooshMessage(msg: RemoteMessage) = false

    override fun onMessageReceived(msg: RemoteMessage) {}

    override fun onTokenRefresh(token: String) {}
}

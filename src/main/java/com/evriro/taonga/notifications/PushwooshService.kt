/*
 * Contract for a privacy-dependent Pushwoosh service that posts tags and events from supplier
 * functions, exposes a device id, and handles Firebase messages and tokens.
 */
package com.evriro.taonga.notifications

import com.google.firebase.messaging.RemoteMessage
import com.pushwoosh.tags.TagsBundle
import com.evriro.taonga.privacy.PrivacyDependentService

interface PushwooshService : PrivacyDependentService {
    fun setTags(getBundle: () -> TagsBundle)

    fun postEvent(name: String, getTags: () -> TagsBundle)

    val hwid: String?

    fun isPushwooshMessage(msg: RemoteMessage): Boolean

    fun onMessageReceived(msg: RemoteMessage)

    fun onTokenRefresh(token: String)
}

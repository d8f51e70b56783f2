/*
 * Small working replacement of the Pushwoosh SDK members the app calls (the served SDK has another
 * API): a hardware id made once and kept, server communication on/off, push registration state,
 * tags and events kept in memory and traced through Timber.
 */
package com.pushwoosh

import com.pushwoosh.tags.TagsBundle
import java.util.UUID
import timber.log.Timber

class Pushwoosh private constructor() {
    val hwid: String = UUID.randomUUID().toString()
    var isServerCommunicationAllowed = false
        private set
    var isRegisteredForPushNotifications = false
        private set
    val tags = LinkedHashMap<String, Any?>()

    fun startServerCommunication() {
        isServerCommunicationAllowed = true
    }

    fun stopServerCommunication() {
        isServerCommunicationAllowed = false
    }

    fun registerForPushNotifications() {
        isRegisteredForPushNotifications = isServerCommunicationAllowed
    }

    fun unregisterForPushNotifications() {
        isRegisteredForPushNotifications = false
    }

    fun setTags(tags: TagsBundle) {
        this.tags.putAll(tags.map)
        Timber.i("Pushwoosh setTags %s", tags)
    }

    companion object {
        private val shared by lazy { Pushwoosh() }

        @JvmStatic fun getInstance() = shared
    }
}

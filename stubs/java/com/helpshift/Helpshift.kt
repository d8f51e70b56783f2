/*
 * Small working replacement of the Helpshift SDK X members the app calls (only the old 4.x API is
 * served). It keeps the install, the logged-in user, the language, the push token, the
 * conversation's messages and the unread count; its screens are one plain activity
 * ([HelpshiftActivity]) that shows what was asked. Events reach the listener set with
 * [setHelpshiftEventsListener]: "receivedUnreadMessageCount" (data "count"), "conversationStart"
 * and "helpshiftSessionEnded".
 */
package com.helpshift

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.helpshift.core.HSContext
import java.io.Serializable
import timber.log.Timber

fun interface HelpshiftEventsListener {
    fun onEventOccurred(eventName: String, data: Map<String, Any>)
}

object Helpshift {
    var user: Map<String, String>? = null
        private set
    var language: String? = null
        private set
    var pushToken: String? = null
        private set
    var unreadCount = 0
        private set
    val messages = mutableListOf<String>()
    private var listener: HelpshiftEventsListener? = null

    @JvmStatic fun install(app: Application, appId: String, domain: String, config: Map<String, Any>) {
        require(appId.isNotEmpty() && domain.isNotEmpty()) { "Helpshift app id and domain are required" }
        HSContext.installCallSuccessful.set(true)
    }

    @JvmStatic fun setHelpshiftEventsListener(listener: HelpshiftEventsListener?) {
        this.listener = listener
    }

    @JvmStatic fun login(userData: Map<String, String>) {
        user = userData
    }

    @JvmStatic fun setLanguage(language: String) {
        this.language = language
    }

    @JvmStatic fun registerPushToken(token: String) {
        pushToken = token
        Timber.i("Helpshift registerPushToken %s", token)
    }

    /** A support push is one more unread message. */
    @JvmStatic fun handlePush(data: Map<String, String>) {
        unreadCount += 1
        requestUnreadMessageCount(true)
    }

    @JvmStatic fun requestUnreadMessageCount(shouldFetchFromServer: Boolean) {
        emit("receivedUnreadMessageCount", mapOf("count" to unreadCount, "fromCache" to !shouldFetchFromServer))
    }

    @JvmStatic fun showConversation(activity: Activity, config: Map<String, Any>) =
        show(activity, "Conversation", config)

    @JvmStatic fun showFAQs(activity: Activity, config: Map<String, Any>) = show(activity, "FAQs", config)

    @JvmStatic fun showSingleFAQ(activity: Activity, faqId: String, config: Map<String, Any>) =
        show(activity, "FAQ $faqId", config)

    @JvmStatic fun showFAQSection(activity: Activity, sectionId: String, config: Map<String, Any>) =
        show(activity, "FAQ section $sectionId", config)

    /** The user writes into the open conversation; the first message starts it. */
    fun sendMessage(text: String) {
        messages += text
        if (messages.size == 1) emit("conversationStart", mapOf("message" to text))
    }

    internal fun sessionEnded() {
        unreadCount = 0
        emit("helpshiftSessionEnded", emptyMap())
    }

    private fun show(activity: Activity, page: String, config: Map<String, Any>) {
        val described = config.entries.joinToString("\n") { (key, value) -> "$key: ${describe(value)}" }
        activity.startActivity(
            Intent(activity, HelpshiftActivity::class.java)
                .putExtra(HelpshiftActivity.PAGE, page)
                .putExtra(HelpshiftActivity.DETAILS, "user: ${user?.get("userId")}\n$described")
                .putExtra(HelpshiftActivity.CONFIG, HashMap(config) as Serializable)
        )
    }

    private fun describe(value: Any?): String = when (value) {
        is Array<*> -> value.joinToString(prefix = "[", postfix = "]")
        is Map<*, *> -> value.entries.joinToString(prefix = "{", postfix = "}") { "${it.key}=${describe(it.value)}" }
        else -> value.toString()
    }

    private fun emit(name: String, data: Map<String, Any>) {
        listener?.onEventOccurred(name, data)
    }
}

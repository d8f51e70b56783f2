/*
 * Turns Helpshift's events into HsEvents and hands them to the listeners setupHelpshift sets: the
 * unread count, the start of a conversation and the end of a support session.
 */
package com.evriro.taonga.support

import com.helpshift.Helpshift

internal object HelpshiftEvents {
    private var countListener: ((Int) -> Unit)? = null
    private var conversationStartListener: (() -> Unit)? = null
    private var sessionEndListener: (() -> Unit)? = null

    fun setup() {
        Helpshift.setHelpshiftEventsListener { name, data -> onEvent(HsEvent(name, data)) }
    }

    fun setHelpshiftNotificationsCountListener(listener: (Int) -> Unit) {
        countListener = listener
    }

    fun setConversationStartListener(listener: () -> Unit) {
        conversationStartListener = listener
    }

    fun setSessionEndListener(listener: () -> Unit) {
        sessionEndListener = listener
    }

    internal fun onEvent(event: HsEvent) {
        when (event.name) {
            "receivedUnreadMessageCount" -> (event.data?.get("count") as? Int)?.let { countListener?.invoke(it) }
            "conversationStart" -> conversationStartListener?.invoke()
            "helpshiftSessionEnded" -> sessionEndListener?.invoke()
        }
    }
}

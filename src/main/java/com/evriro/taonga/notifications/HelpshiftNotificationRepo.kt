/*
 * Keeps the number of unread support messages and publishes its changes.
 */
package com.evriro.taonga.notifications

import com.helpshift.Helpshift
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class HelpshiftNotificationRepo {
    private val count = MutableStateFlow(0)

    val notificationCount: Int
        get() = count.value

    val notificationCountFlow: StateFlow<Int>
        get() = count

    fun saveNotificationCount(count: Int) {
        this.count.value = count
    }

    /** Asks Helpshift for the count; the answer arrives through saveNotificationCount. */
    fun refreshNotificationCount() = Helpshift.requestUnreadMessageCount(true)

    /** A support push arrived: the count is asked for again. */
    fun onHelpshiftNotification() = Helpshift.requestUnreadMessageCount(false)
}

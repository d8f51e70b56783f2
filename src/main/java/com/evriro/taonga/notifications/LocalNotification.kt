/*
 * One local notification as the engine's JSON describes it; stored as its NotificationData.
 */
package com.evriro.taonga.notifications

data class LocalNotification(private val data: NotificationData) {
    val label: String
        get() = data.label

    fun toData(): NotificationData = data
}

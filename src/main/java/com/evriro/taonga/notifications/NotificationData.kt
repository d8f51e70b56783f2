/*
 * Holds one scheduled notification's delay, channel, priority, texts and optional image.
 */
package com.evriro.taonga.notifications

data class NotificationData(
    val delay: Int,
    val channelId: String,
    val label: String,
    val priority: Int,
    val title: String,
    val descr: String,
    val image: String?
)

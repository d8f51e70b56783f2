/*
 * One notification channel as the engine's JSON describes it.
 */
package com.evriro.taonga.notifications

data class ChannelData(
    val channelId: String,
    val channelName: String,
    val channelDescr: String,
)

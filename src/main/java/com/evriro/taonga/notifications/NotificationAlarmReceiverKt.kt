@file:JvmName("NotificationAlarmReceiverKt")

package com.evriro.taonga.notifications

import android.content.Context
import androidx.core.content.edit

/**
 * Each call appends a millisecond timestamp under debugNotification_N. Example: after two firings,
 * keys _0 and _1 exist and _num is 2.
 */
fun saveDebugNotificationInfo(context: Context) {
    val prefs = context.getSharedPreferences("debugNotifications", Context.MODE_PRIVATE)

    val count = prefs.getInt("debugNotification_num", 0)

    prefs.edit(commit = true) {
        putLong("debugNotification_$count", System.currentTimeMillis())
        putInt("debugNotification_num", count + 1)
    }
}

fun removeDebugNotificationInfo(context: Context) {
    val prefs = context.getSharedPreferences("debugNotifications", Context.MODE_PRIVATE)

    prefs.edit(commit = true) {
        clear()
    }
}

/*
 * Handles a notification alarm, taking the label from the intent action after the package-name
 * prefix and removing that label's scheduled entry from the repo. The notification is shown unless
 * the current one has a strictly higher priority, and then its show time and current status are
 * stored. Debug alarms also log a timestamp to a separate preference file and pass their data back
 * to scheduleAlarmNotification.
 */
package com.evriro.taonga.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import com.evriro.taonga.Dependencies
import com.evriro.taonga.jni.NativeTrace
import timber.log.Timber

class NotificationAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val localNotificationRepo = Dependencies.localNotificationRepo

        val prefix = context.packageName + "."
        // If the action lacks the prefix, substringAfter returns the whole action as the label.
        val label = intent.action!!.substringAfter(prefix)

        // Removing the entry before showing it means a repeated delivery of the same alarm finds
        // no data and stops here.
        val scheduledNotification = localNotificationRepo.removeScheduledNotification(label)

        if (scheduledNotification == null) {
            NativeTrace.nativeTrace("Missing $label notification info")
            return
        }

        val (notificationData, _) = scheduledNotification
        val priority = notificationData.priority

        localNotificationRepo.currentNotification?.let { (_, oldPriority) ->
            if (oldPriority > priority) {
                NativeTrace.nativeTrace("Ignoring $label notification, $priority < $oldPriority")
                return
            }
        }

        // Reads -1 when the alarm count extra is absent.
        val accumulatedAlarms = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, -1)
        if (Timber.treeCount != 0) {
            Timber.d("Showing alarm notification ${intent.action}, accumulated alarms $accumulatedAlarms")
        }

        showNotification(context, label, notificationData.channelId, notificationData.title, notificationData.descr, notificationData.image)

        // The show time is stored in seconds, while the debug entries below store milliseconds.
        localNotificationRepo.saveShowTime(label, System.currentTimeMillis() / 1000)
        localNotificationRepo.saveCurrentNotification(label, priority)

        if (label == DEBUG_LABEL) {
            saveDebugNotificationInfo(context)
            context.scheduleAlarmNotification(localNotificationRepo, notificationData)
        }
    }
}

/**
 * Appends a millisecond timestamp under debugNotification_N and bumps the counter. With a count of
 * 2 it writes debugNotification_2 and sets the count to 3.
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

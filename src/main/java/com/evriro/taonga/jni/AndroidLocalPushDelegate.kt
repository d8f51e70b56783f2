/*
 * Manages local notifications: schedules an alarm for each parsed notification, clears all shown
 * and pending notifications, and syncs notification channels with a list given as JSON.
 * LocalNotificationRepo is passed to the scheduling and cancelling helpers, and it also supplies
 * the show times returned after removal.
 */
package com.evriro.taonga.jni

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.fasterxml.jackson.databind.ObjectMapper
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.TaongaApp
import com.evriro.taonga.notifications.LocalNotificationRepo
import com.evriro.taonga.notifications.cancelAllAlarmNotifications
import com.evriro.taonga.notifications.createNotificationChannel
import com.evriro.taonga.notifications.parseChannelData
import com.evriro.taonga.notifications.parseNotificationData
import com.evriro.taonga.notifications.scheduleAlarmNotification

internal class AndroidLocalPushDelegate(
    private val app: TaongaApp,
    private val activity: TaongaActivity,
    private val localNotificationRepo: LocalNotificationRepo,
    private val jsonMapper: ObjectMapper,
) : DelegateBase() {

    fun scheduleNotificationsSync(jsonData: String) {
        // Each parsed entry gets its own alarm, and an empty list schedules nothing.
        jsonMapper.parseNotificationData(jsonData).forEach { data ->
            app.scheduleAlarmNotification(localNotificationRepo, data)
        }
    }

    fun removeNotifications(): String {
        // Clears shown notifications, pending alarms and the repo's current notification, then
        // returns the repo's show times as JSON.
        NotificationManagerCompat.from(app).cancelAll()
        app.cancelAllAlarmNotifications(localNotificationRepo)
        localNotificationRepo.removeCurrentNotification()
        return localNotificationRepo.allShowTimesJson
    }

    fun setNotificationChannels(jsonData: String) {
        // Notification channels exist only from API 26, so on older systems this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = activity.getSystemService(NotificationManager::class.java)!!
            val channels = jsonMapper.parseChannelData(jsonData)
                .map(::createNotificationChannel)

            // Channels from the JSON are created or updated first, and their ids then decide which
            // existing channels are stale.
            manager.createNotificationChannels(channels)

            val channelsId = channels.map(NotificationChannel::getId).toHashSet()
            val systemChannels =
                try {
                    // A NullPointerException here is logged as a warning and treated as an empty
                    // list, so no channel gets deleted.
                    manager.notificationChannels
                } catch (e: NullPointerException) {
                    // yes, we caught NullPointerException
                    NativeTrace.sendWarning(
                        "failed to get notification channels with message: \"${e.message.orEmpty()}\"",
                        "Common|Java"
                    )
                    listOf()
                }

            // Deletes every system channel whose id is not in the JSON, except ids containing
            // "pushwoosh": if ids a and b are sent, an existing c is deleted and pushwoosh_x is
            // kept.
            systemChannels
                .asSequence()
                .map(NotificationChannel::getId)
                .filter { it !in channelsId }
                .filterNot { "pushwoosh" in it }
                .forEach(manager::deleteNotificationChannel)
        }
    }
}

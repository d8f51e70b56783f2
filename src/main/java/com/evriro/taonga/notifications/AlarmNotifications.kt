/*
 * One exact alarm per notification label; NotificationAlarmReceiver shows the notification when
 * it fires. The alarm's action is packageName + "." + label.
 */
package com.evriro.taonga.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

internal const val DEBUG_LABEL = "debug"

private fun Context.alarmIntent(label: String, flags: Int): PendingIntent? =
    PendingIntent.getBroadcast(
        this,
        0,
        Intent(this, NotificationAlarmReceiver::class.java).setAction("$packageName.$label"),
        PendingIntent.FLAG_IMMUTABLE or flags,
    )

/** Schedules the notification [data] at now + its delay in seconds and saves it with that time. */
fun Context.scheduleAlarmNotification(repo: LocalNotificationRepo, data: NotificationData) {
    val alarmManager = getSystemService(AlarmManager::class.java)!!
    val triggerTime = System.currentTimeMillis() + data.delay * 1000L
    val pendingIntent = alarmIntent(data.label, PendingIntent.FLAG_UPDATE_CURRENT)!!

    repo.saveScheduledNotification(LocalNotification(data), triggerTime)

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
    } else {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
    }
}

private fun Context.cancelAlarmNotification(label: String) {
    alarmIntent(label, PendingIntent.FLAG_NO_CREATE)?.let {
        getSystemService(AlarmManager::class.java)!!.cancel(it)
        it.cancel()
    }
}

/** Cancels the pending alarm of every notification in [repo]. */
fun Context.cancelAllAlarmNotifications(repo: LocalNotificationRepo) {
    repo.getScheduledNotifications().keys.forEach { cancelAlarmNotification(it) }
}

/** Schedules the "debug" notification, which schedules itself again every [seconds] when shown. */
fun debugSchedulePeriodicAlarmNotification(context: Context, repo: LocalNotificationRepo, seconds: Int) {
    context.scheduleAlarmNotification(
        repo,
        NotificationData(seconds, DEBUG_LABEL, DEBUG_LABEL, 0, "Debug", "Every $seconds s", null),
    )
}

fun cancelDebugNotificationAlarm(context: Context) = context.cancelAlarmNotification(DEBUG_LABEL)

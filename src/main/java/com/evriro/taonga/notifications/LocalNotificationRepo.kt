/*
 * Persists local notification state in one private SharedPreferences file: each label's scheduled
 * data as JSON with an optional schedule time, each label's show time, and the label and priority
 * of the notification last shown. Reads of scheduled data check a stored version number and return
 * nothing when it is absent or differs from VERSION. The first single save under such a version
 * wipes the whole file. Every write uses commit = true, so it reaches disk before the call
 * returns.
 */
package com.evriro.taonga.notifications

import android.content.Context
import androidx.core.content.edit
import com.fasterxml.jackson.module.kotlin.readValue
import com.evriro.taonga.Dependencies

/**
 * Reads of scheduled data require the stored version to equal this value, and a mismatch makes the
 * next saveScheduledNotification clear the file.
 */
private const val VERSION = 0
private const val KEY_VERSION = "version"
private const val KEY_CURRENT_NOTIFICATION = "currentNotification"
private const val KEY_CURRENT_PRIORITY = "currentPriority"
/**
 * Per-label keys are a prefix plus the label, so label "daily" uses "data_daily",
 * "scheduleTime_daily" and "showTime_daily".
 */
private const val DATA_PREFIX = "data_"
private const val SCHEDULE_TIME_PREFIX = "scheduleTime_"
private const val SHOW_TIME_PREFIX = "showTime_"

class LocalNotificationRepo(
    context: Context,
) {
    private val notificationPrefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE)

    /**
     * Label and priority of the notification last accepted by saveCurrentNotification, written
     * only through the private setter. The priority reads as -1 if a label exists without a stored
     * priority.
     */
    var currentNotification: Pair<String, Int>?
        get() {
            val label: String? = notificationPrefs.getString(KEY_CURRENT_NOTIFICATION, null)
            return if (label != null) {
                label to notificationPrefs.getInt(KEY_CURRENT_PRIORITY, -1)
            } else {
                null
            }
        }
        private set(value) {
            notificationPrefs.edit(commit = true) {
                if (value != null) {
                    val (label, priority) = value
                    putString(KEY_CURRENT_NOTIFICATION, label)
                    putInt(KEY_CURRENT_PRIORITY, priority)
                } else {
                    // Clearing removes the label key, which is the key the getter checks.
                    remove(KEY_CURRENT_NOTIFICATION)
                }
            }
        }

    /**
     * Returns the decoded data with its schedule time, or null when the version differs or no JSON
     * string is stored for the label. The time is null unless it is stored as a Long, and
     * malformed JSON makes readValue throw to the caller.
     */
    fun getScheduledNotification(label: String): Pair<NotificationData, Long?>? {
        val commonPrefs = notificationPrefs.all
        val version = commonPrefs[KEY_VERSION].let { if (it is Int) it else null }

        return if (version == VERSION) {
            val dataJson = commonPrefs[DATA_PREFIX + label].let { if (it is String) it else null }
            val scheduleTime = commonPrefs[SCHEDULE_TIME_PREFIX + label].let { if (it is Long) it else null }
            val notification = dataJson?.let { Dependencies.jsonMapper.readValue<NotificationData>(it) }
            notification?.let { it to scheduleTime }
        } else {
            null
        }
    }

    /**
     * Deletes the label's data, schedule time and show time keys and returns the data they held,
     * always paired with a null time. When the version differs, nothing is deleted.
     */
    fun removeScheduledNotification(label: String): Pair<NotificationData, Long?>? {
        val commonPrefs = notificationPrefs.all
        val version = commonPrefs[KEY_VERSION].let { if (it is Int) it else null }

        return if (version == VERSION) {
            val dataJson = commonPrefs[DATA_PREFIX + label].let { if (it is String) it else null }
            val notification = dataJson?.let { Dependencies.jsonMapper.readValue<NotificationData>(it) }

            notificationPrefs.edit(commit = true) {
                remove(DATA_PREFIX + label)
                remove(SCHEDULE_TIME_PREFIX + label)
                remove(SHOW_TIME_PREFIX + label)
            }

            notification?.let { it to null }
        } else {
            null
        }
    }

    /**
     * Scans every key with the data prefix, so {"data_a" to json} yields "a" to (data, time). A
     * label whose value is not a String maps to null and is not dropped.
     */
    fun getScheduledNotifications(): Map<String, Pair<NotificationData, Long?>?> {
        val commonPrefs = notificationPrefs.all
        val version = commonPrefs[KEY_VERSION].let { if (it is Int) it else null }

        return if (version == VERSION) {
            commonPrefs
                .entries
                .mapNotNull { (k, v) ->
                    if (k.startsWith(DATA_PREFIX)) {
                        val label = k.substring(DATA_PREFIX.length)
                        val notification = if (v is String) Dependencies.jsonMapper.readValue<NotificationData>(v) else null
                        val scheduleTime = commonPrefs[SCHEDULE_TIME_PREFIX + label].let { if (it is Long) it else null }
                        label to (notification?.let { it to scheduleTime })
                    } else {
                        null
                    }
                }
                .toMap()
        } else {
            emptyMap()
        }
    }

    /**
     * Show times are read without the version check and stay until a save clears the file.
     */
    fun getShowTime(label: String): Long? {
        return notificationPrefs
            .all[SHOW_TIME_PREFIX + label].let {
                if (it is Long) it else null
            }
    }

    /** Every saved show time as a JSON object: label to show time in seconds. */
    val allShowTimesJson: String
        get() = Dependencies.jsonMapper.writeValueAsString(
            notificationPrefs.all
                .filter { (k, v) -> k.startsWith(SHOW_TIME_PREFIX) && v is Long }
                .mapKeys { (k, _) -> k.substring(SHOW_TIME_PREFIX.length) },
        )

    fun removeCurrentNotification() {
        currentNotification = null
    }

    fun saveShowTime(label: String, time: Long) {
        notificationPrefs.edit(commit = true) {
            putLong(SHOW_TIME_PREFIX + label, time)
        }
    }

    /**
     * If the stored version is absent or different, the whole file is cleared first, including
     * show times and the current notification, and then the version is written. The data goes in a
     * second commit, and a null scheduleTime removes any older time for this label.
     */
    fun saveScheduledNotification(notification: LocalNotification, scheduleTime: Long?) {
        if (notificationPrefs.all[KEY_VERSION] != VERSION) {
            notificationPrefs.edit(commit = true) {
                clear()
                putInt(KEY_VERSION, VERSION)
            }
        }

        val notificationData = notification.toData()

        notificationPrefs.edit(commit = true) {
            putString(DATA_PREFIX + notification.label, Dependencies.jsonMapper.writeValueAsString(notificationData))

            if (scheduleTime != null) {
                putLong(SCHEDULE_TIME_PREFIX + notification.label, scheduleTime)
            } else {
                remove(SCHEDULE_TIME_PREFIX + notification.label)
            }
        }
    }

    /**
     * Replaces the entire file with the given map, which also drops show times and the current
     * notification. A null or empty map leaves no version, so scheduled reads return nothing until
     * saveScheduledNotification runs.
     */
    fun saveScheduledNotifications(notifications: Map<LocalNotification, Long>?) {
        notificationPrefs.edit(commit = true) {
            clear()

            if (!notifications.isNullOrEmpty()) {
                putInt(KEY_VERSION, VERSION)

                for ((notification, scheduleTime) in notifications) {
                    val notificationData = notification.toData()

                    putString(DATA_PREFIX + notification.label, Dependencies.jsonMapper.writeValueAsString(notificationData))
                    putLong(SCHEDULE_TIME_PREFIX + notification.label, scheduleTime)
                }
            }
        }
    }

    /**
     * @return true if the notification can be shown by [priority], false otherwise
     */
    fun saveCurrentNotification(label: String, priority: Int): Boolean {
        val curNotification = currentNotification

        // A new priority wins when it is equal or higher. With current ("a", 3), priority 3 or 5
        // replaces it and returns true, while priority 2 returns false. A negative priority clears
        // the current notification but still returns true.
        return if (curNotification == null || priority >= curNotification.second) {
            currentNotification = if (priority >= 0) label to priority else null
            true
        } else {
            false
        }
    }
}

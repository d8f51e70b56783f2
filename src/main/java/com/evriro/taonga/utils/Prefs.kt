/*
 * Stores and reads small pieces of app state in the default SharedPreferences: the push token,
 * pending session-end data, attribution fields, the language, the first-start flag, debug values
 * and old notification times. Every write goes through editPrefs, which opens an editor, runs the
 * block on it and then calls apply. Every read goes through withPrefs, which runs the block on the
 * preferences and returns its result. Some reads also consume what they read by removing it from
 * the preferences, so that data is handed out only once.
 */
package com.evriro.taonga.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.evriro.taonga.analytics.AttributionSource

object Prefs {

    fun saveFcmToken(context: Context, token: String) = editPrefs(context) {
        putString(FCM_TOKEN, token)
    }

    fun getFcmToken(context: Context): String? = withPrefs(context) {
        getString(FCM_TOKEN, null)
    }

    /**
     * The event JSON and the stop time are kept under two separate keys. They are read back
     * together, and only once, by removeSessionEndData.
     */
    fun saveSessionEndData(context: Context, eventJson: String, stopTime: Long) = editPrefs(context) {
        putString(SESSION_END_EVENT, eventJson)
        putLong(SESSION_END_STOP_TIME, stopTime)
    }

    /**
     * Reads both values into locals first, then queues their removal. It returns null when the
     * JSON is missing or the stop time is 0. For example, a stored JSON with stopTime 0 is still
     * cleared, but the call yields null.
     */
    fun removeSessionEndData(context: Context): Pair<String, Long>? = withPrefs(context) {
        val eventJson = getString(SESSION_END_EVENT, null)
        val stopTime = getLong(SESSION_END_STOP_TIME, 0)
        // Очищаем после чтения
        editPrefs(context) {
            remove(SESSION_END_EVENT)
            remove(SESSION_END_STOP_TIME)
        }
        if (eventJson != null && stopTime != 0L) eventJson to stopTime else null
    }

    fun saveFlyerMetricsSessionEndData(
        context: Context,
        sessionId: String,
        sessionEndTime: String,
        sessionData: String
    )
            = editPrefs(context) {
        // The key is the constant joined to the session id with an underscore. For example,
        // session "a1" is stored under flyer_metrics_session_end_time_a1, so each session keeps
        // its own pair of keys.
        putString("${FLYER_METRICS_SESSION_END_TIME}_$sessionId", sessionEndTime)
        putString("${FLYER_METRICS_SESSION_END_DATA}_$sessionId", sessionData)
    }

    fun removeFlyerMetricsSessionEndData(
        context: Context,
        sessionId: String
    ) = editPrefs(context) {
        remove("${FLYER_METRICS_SESSION_END_TIME}_$sessionId")
        remove("${FLYER_METRICS_SESSION_END_DATA}_$sessionId")
    }

    fun getFlyerMetricsSessionEndData(
        context: Context,
        sessionId: String
    ) = withPrefs(context) {
        val sessionEndTime = getString("${FLYER_METRICS_SESSION_END_TIME}_$sessionId", null)
        val sessionData = getString("${FLYER_METRICS_SESSION_END_DATA}_$sessionId", null)
        // Both halves are required: if only one of the two keys exists, the result is null.
        if (sessionEndTime == null || sessionData == null) null
        else sessionEndTime to sessionData
    }

    fun saveGameStart(context: Context) {
        withPrefs(context) {
            // The default of true makes a fresh install read as a first start. The flag is written
            // as false only while it still reads true.
            if (getBoolean(FIRST_START, true)) {
                edit()
                    .putBoolean(FIRST_START, false)
                    .apply()
            }
        }
    }

    fun isFirstStart(context: Context) = withPrefs(context) {
        getBoolean(FIRST_START, true)
    }

    fun saveAttributionSource(context: Context, value: AttributionSource) = editPrefs(context) {
        putString(AF_MEDIA_SOURCE, value.mediaSource)
        putString(AF_CHANNEL, value.channel)
        putString(AF_CAMPAIGN, value.campaign)
    }

    fun getAttributionSource(context: Context) = withPrefs(context) {
        val mediaSource = getString(AF_MEDIA_SOURCE, null)
        val channel = getString(AF_CHANNEL, null)
        val campaign = getString(AF_CAMPAIGN, null)
        // Returns null only when all three keys are absent. If any one field is stored, the result
        // is an AttributionSource with the missing fields set to null.
        if (mediaSource == null && channel == null && campaign == null) null
        else AttributionSource(mediaSource, channel, campaign)
    }

    fun saveGameLanguage(context: Context, language: String) = editPrefs(context) {
        putString(GAME_LANG, language)
    }

    fun getGameLanguage(context: Context) = withPrefs(context) {
        getString(GAME_LANG, null)
    }

    fun saveDebug(
        context: Context,
        key: String,
        value: String?
    ) {
        editPrefs(context) {
            putString(key, value)
        }
        // The value has already been queued with apply. This call then commits a separate editor
        // synchronously.
        commit(context)
    }

    fun getDebug(context: Context, key: String) = withPrefs(context) {
        getString(key, null)
    }

    fun commit(context: Context) = editPrefs(context) {
        // The editor is committed here, and editPrefs then calls apply on the same editor once
        // this block returns.
        commit()
    }

    @Deprecated("Use NotificationRepository")
    fun getNotificationTimes(context: Context): Map<String, Long> = withPrefs(context) {
        val notifications = mutableMapOf<String, Long>()
        // Every key with the notification_ prefix that holds a nonzero long is copied out without
        // the prefix and removed from the preferences. For example, "notification_daily" becomes
        // "daily". Keys holding 0 are left in place.
        editPrefs(context) {
            // The key set is copied before the loop, so the removals queued on the editor do not
            // touch the collection being iterated.
            val keys = all.keys.toSet()
            keys.forEach { fullKey ->
                if (!fullKey.startsWith(NOTIFICATION)) return@forEach
                val time = getLong(fullKey, 0L)
                if (time != 0L) {
                    notifications.put(fullKey.replace(NOTIFICATION, ""), time)
                    remove(fullKey)
                }
            }
        }
        notifications
    }

    @Deprecated("Use NotificationRepository")
    fun removeCurrentNotificationInfo(context: Context) {
        editPrefs(context) {
            remove(CURRENT_NOTIFICATION_TIME)
            remove(CURRENT_NOTIFICATION_PRIORITY)
        }
    }

    /**
     * The block only stages changes; they are applied asynchronously once it returns.
     */
    private inline fun editPrefs(
        context: Context,
        block: SharedPreferences.Editor.() -> Unit,
    ) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        block(editor)
        editor.apply()
    }

    /**
     * Returns whatever the block returns, nulls included.
     */
    private inline fun <T> withPrefs(
        context: Context,
        block: SharedPreferences.() -> T,
    ): T {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.block()
    }

}

//магические строки
private const val AF_MEDIA_SOURCE = "af_media_source"
private const val AF_CAMPAIGN = "af_campaign"
private const val AF_CHANNEL = "af_channel"
private const val FIRST_START = "first_start"
private const val CURRENT_NOTIFICATION_TIME = "current_notification_time"
private const val CURRENT_NOTIFICATION_PRIORITY = "current_notification_priority"
/**
 * getNotificationTimes uses this prefix to find notification keys and strips it to form the names
 * it returns.
 */
private const val NOTIFICATION = "notification_"
private const val GAME_LANG = "game_language"
private const val FCM_TOKEN = "fcmToken"
private const val SESSION_END_STOP_TIME = "session_end_stop_time"
private const val SESSION_END_EVENT = "session_end_event"
private const val FLYER_METRICS_SESSION_END_TIME = "flyer_metrics_session_end_time"
private const val FLYER_METRICS_SESSION_END_DATA = "flyer_metrics_session_end_data"

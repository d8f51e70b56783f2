/*
 * Part of the Pushwoosh replacement (see com.pushwoosh.Pushwoosh): a message marked as Pushwoosh's
 * ("pw_msg" = "1") is shown as a notification whose tap opens the app's launcher activity with
 * PUSH_RECEIVE_EVENT holding the payload as JSON.
 */
package com.pushwoosh.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import timber.log.Timber

object PushwooshFcmHelper {
    var pushToken: String? = null
        private set

    @JvmStatic fun isPushwooshMessage(message: RemoteMessage) = message.data["pw_msg"] == "1"

    /**
     * Only keeps and logs the token; Pushwoosh's helper hands it on for device registration.
     */
    @JvmStatic fun onTokenRefresh(token: String?) {
        pushToken = token
        Timber.i("Pushwoosh onTokenRefresh %s", token)
    }

    /**
     * Shows only header and title on one fixed channel; Pushwoosh's handler also applies payload
     * sound, icons and images.
     */
    @JvmStatic fun onMessageReceived(context: Context, message: RemoteMessage): Boolean {
        if (!isPushwooshMessage(message)) return false
        val data = message.data
        val payload = JSONObject(data as Map<*, *>).apply {
            data["u"]?.let { put("userdata", JSONObject(it)) }
        }.toString()
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .putExtra("PUSH_RECEIVE_EVENT", payload)
        val tap = PendingIntent.getActivity(context, payload.hashCode(), open, PendingIntent.FLAG_IMMUTABLE)
        context.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel("pushwoosh", "Push", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = NotificationCompat.Builder(context, "pushwoosh")
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(data["header"] ?: data["title"])
            .setContentText(data["title"])
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(payload.hashCode(), notification)
        return true
    }
}

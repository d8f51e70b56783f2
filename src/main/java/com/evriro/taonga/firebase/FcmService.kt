/*
 * Handles Firebase messaging callbacks by passing each new token to preferences, Helpshift,
 * AppsFlyer and Pushwoosh, and routing incoming messages to Helpshift or Pushwoosh.
 */
package com.evriro.taonga.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.helpshift.Helpshift
import com.evriro.taonga.Dependencies
import com.evriro.taonga.analytics.AppsFlyerService
import com.evriro.taonga.notifications.PushwooshService
import com.evriro.taonga.utils.Prefs

class FcmService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Prefs.saveFcmToken(this, token)
        Helpshift.registerPushToken(token)
        Dependencies.appsFlyer.value.apply {
            updateServerUninstallToken(token)
        }
        Dependencies.pushwoosh.value.apply {
            onTokenRefresh(token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // A missing origin key becomes the empty string, so such messages take the else branch
        // instead of failing the match.
        when (data["origin"] ?: "") {
            "helpshift" -> {
                Helpshift.handlePush(data)
                Dependencies.helpshiftNotificationRepo.onHelpshiftNotification()
            }
            else -> {
                val push = Dependencies.pushwoosh.value
                // Non-Helpshift messages that Pushwoosh does not recognise are dropped without
                // handling.
                if(push.isPushwooshMessage(remoteMessage)) {
                    push.onMessageReceived(remoteMessage)
                }
            }
        }
    }
}

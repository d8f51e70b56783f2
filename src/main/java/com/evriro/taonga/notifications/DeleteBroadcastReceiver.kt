/*
 * Told when the user dismisses the shown notification: it is no longer the current one.
 */
package com.evriro.taonga.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evriro.taonga.Dependencies

class DeleteBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Dependencies.localNotificationRepo.removeCurrentNotification()
    }
}

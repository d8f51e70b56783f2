/*
 * Gives test-only controls over state that is otherwise hard to reach: the Facebook access token,
 * a periodic local notification alarm, and an app crash. Each public method is a standalone entry
 * point with no state shared between calls beyond the injected app, activity and notification
 * repository. The token command either swaps the current token for a placeholder or null, or
 * rebuilds it as expired and persists that copy.
 */
package com.evriro.taonga.jni

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.facebook.AccessToken
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.TaongaApp
import com.evriro.taonga.notifications.LocalNotificationRepo
import com.evriro.taonga.notifications.cancelDebugNotificationAlarm
import com.evriro.taonga.notifications.debugSchedulePeriodicAlarmNotification
import com.evriro.taonga.notifications.removeDebugNotificationInfo
import com.evriro.taonga.utils.debugSetFbToken
import com.evriro.taonga.utils.fbAccessTokenToJsonWithReflection
import java.util.Date
import kotlinx.coroutines.delay

class AndroidCheatDelegate(
  private val app: TaongaApp,
  private val activity: TaongaActivity,
  private val localNotificationRepo: LocalNotificationRepo,
) : DelegateBase() {
  /**
   * The cmd string picks one of three actions, and any other value does nothing; "removeFakeToken"
   * passes null to debugSetFbToken.
   */
  fun debugManipulateFbTokenSync(cmd: String) {
    when (cmd) {
      "setFakeToken" -> debugSetFbToken(activity, "totallynotfaketoken")
      "removeFakeToken" -> debugSetFbToken(activity, null)
      "expireToken" -> {
        // Copies every field of the current token except expiry and last refresh, which both
        // become the current time. If no token is set, the chain yields null and nothing is
        // written.
        AccessToken.getCurrentAccessToken()?.run {
          AccessToken(
            token,
            applicationId,
            userId,
            permissions,
            declinedPermissions,
            expiredPermissions,
            source,
            Date(),
            Date(),
            dataAccessExpirationTime,
            graphDomain,
          )
        }?.also { newToken ->
          NativeTrace.nativeTrace("Facebook token new expire date: ${newToken.expires}, isExpired: ${newToken.isExpired}")
          // commit() below writes synchronously, so the persisted token matches the in-memory one
          // before this method returns.
          AccessToken.setCurrentAccessToken(newToken)

          // Overwrite the token cached by the Facebook SDK as well
          app
            .getSharedPreferences(
              "com.facebook.AccessTokenManager.SharedPreferences",
              Context.MODE_PRIVATE,
            ).edit()
            .putString(
              "com.facebook.AccessTokenManager.CachedAccessToken",
              fbAccessTokenToJsonWithReflection(newToken),
            ).commit()
        }
      }
    }
  }

  /**
   * A negative value cancels the alarm. Zero or more clears the stored debug info and then
   * schedules, so -1 cancels and 30 schedules with a 30-second interval.
   */
  fun debugSchedulePeriodicNotification(seconds: Int) {
    // Notification channels exist only from API 26, and the "debug" channel is created on every
    // call before any scheduling.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      activity.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
        NotificationChannel("debug", "Debug", NotificationManager.IMPORTANCE_DEFAULT),
      )
    }

    if (seconds < 0) {
      cancelDebugNotificationAlarm(activity)
    } else {
      removeDebugNotificationInfo(activity)
      debugSchedulePeriodicAlarmNotification(activity, localNotificationRepo, seconds)
    }
  }

  /**
   * The 150 ms suspension makes the exception surface from the coroutine after resuming, not at
   * the call site synchronously.
   */
  private suspend fun makeCrashInCoroutine() {
    delay(150)
    throw RuntimeException("My God, it full of stars!")
  }

  suspend fun debugMakeJavaCrash() = makeCrashInCoroutine()
}

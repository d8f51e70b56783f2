/*
 * Launches the game as if a Pushwoosh notification had been tapped, by having GameRule put the
 * notification's payload on the launch intent. The tests then check what FcmService does with
 * incoming messages and new tokens. Messages are built with RemoteMessage.Builder and handed to a
 * service that Robolectric creates, and shown notifications are read from the NotificationManager
 * shadow.
 */
package com.evriro.taonga

import android.app.Notification
import android.app.NotificationManager
import com.appsflyer.AppsFlyerLib
import com.evriro.taonga.firebase.FcmService
import com.evriro.taonga.notifications.EXTRA_PW_DATA
import com.evriro.taonga.utils.Prefs
import com.google.firebase.messaging.RemoteMessage
import com.helpshift.Helpshift
import com.pushwoosh.firebase.PushwooshFcmHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The game is opened by a tap on a Pushwoosh notification labelled "promo". */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * The userdata label "promo" is the value the first test expects as the notification origin.
     */
    @get:Rule val game = GameRule { putExtra(EXTRA_PW_DATA, """{"title":"Come back","userdata":{"label":"promo"}}""") }
    private val app get() = game.activity.application
    /**
     * Every read builds and creates a new service instance.
     */
    private val fcm get() = Robolectric.buildService(FcmService::class.java).create().get()
    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    @Test
    fun pushTapsLabelIsTheNotificationOrigin() {
        // Blocks until the analytics repo has resolved the origin from the launch payload.
        assertEquals("promo", runBlocking { Dependencies.analyticsRepo.notificationOrigin.await() })
    }

    @Test
    fun pushwooshMessageIsShownAndItsTapOpensTheGameWithThePayload() {
        // The pw_msg key marks the message as Pushwoosh's. The "u" field comes back as userdata in
        // the tap's payload, and the title becomes the notification text.
        fcm.onMessageReceived(message("pw_msg" to "1", "title" to "Sale", "u" to """{"label":"sale"}"""))

        val notification = shown.single()
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(TaongaActivity::class.java.name, tap.component!!.className)
        assertEquals("sale", JSONObject(tap.getStringExtra(EXTRA_PW_DATA)!!).getJSONObject("userdata").getString("label"))
    }

    @Test
    fun messagesOfOtherSendersAreDropped() {
        // A message without pw_msg is not shown.
        fcm.onMessageReceived(message("title" to "Other"))
        assertEquals(0, shown.size)
    }

    @Test
    fun newTokenReachesEveryPushConsumer() {
        // One token is handed to Prefs, Helpshift, AppsFlyer's uninstall tracking and Pushwoosh,
        // so every push consumer sees the same value.
        fcm.onNewToken("tok1")

        assertEquals("tok1", Prefs.getFcmToken(app))
        assertEquals("tok1", Helpshift.pushToken)
        assertEquals("tok1", AppsFlyerLib.getInstance().uninstallToken)
        assertEquals("tok1", PushwooshFcmHelper.pushToken)
    }

    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("game@fcm.googleapis.com").setData(mapOf(*data)).build()
}

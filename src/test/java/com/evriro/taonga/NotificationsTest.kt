/*
 * Tests local notifications end to end. Engine entry calls schedule JSON entries, and each entry
 * becomes an exact alarm whose PendingIntent action is the package name plus the entry's label.
 * The fire helper then plays Android's delivery of that alarm to NotificationAlarmReceiver. The
 * tests read the shown notifications, their tap and delete intents, and the LocalNotificationRepo
 * state through Robolectric shadows of the running application. The helpers are getters, so every
 * read sees the alarms and notifications as they stand at that moment rather than a value captured
 * when the test began.
 */
package com.evriro.taonga

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.notifications.DeleteBroadcastReceiver
import com.evriro.taonga.notifications.LocalNotification
import com.evriro.taonga.notifications.LocalNotificationRepo
import com.evriro.taonga.notifications.NotificationAlarmReceiver
import com.evriro.taonga.notifications.NotificationData
import com.evriro.taonga.notifications.replaceEmoji
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule val game = GameRule()
    private val entry get() = JnioEntry.instance
    private val app get() = game.activity.application
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)!!).scheduledAlarms
    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    /**
     * Builds one schedule entry whose title and text come from the label, so "daily" shows as
     * "daily title". The delay is in seconds, as the 60 to 60_000 ms check below shows, and the
     * priority decides which entry may replace the one currently shown.
     */
    private fun entryJson(label: String, delay: Int, priority: Int) =
        """{"delay":$delay,"channelId":"c","label":"$label","priority":$priority,"title":"$label title","descr":"$label text","image":null}"""

    /** Android delivers the due alarm to its receiver; a delivered alarm is no longer scheduled. */
    private fun fire(label: String) {
        // single fails the test unless exactly one pending alarm carries this label's action.
        val alarm = alarms.single { shadowOf(it.operation).savedIntent.action == "${app.packageName}.$label" }
        // Cancelling before delivery mirrors Android dropping a one-shot alarm once it goes off.
        // Later alarms.size checks therefore count only alarms still waiting.
        app.getSystemService(AlarmManager::class.java)!!.cancel(alarm.operation)
        NotificationAlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
    }

    @Test
    fun scheduledEntriesGetOneExactAlarmEachAtTheirDelay() {
        val before = System.currentTimeMillis()
        entry.scheduleNotificationsSync("[${entryJson("daily", 60, 2)},${entryJson("weekly", 90, 5)}]")

        assertEquals(2, alarms.size)
        val daily = alarms.single { shadowOf(it.operation).savedIntent.action == "com.evriro.taonga.daily" }
        // The delay counts from the scheduling call. For example, if before is 1_000 the trigger
        // must lie between 61_000 and the current time plus 60_000.
        assertTrue(daily.triggerAtTime in before + 60_000..System.currentTimeMillis() + 60_000)
        assertEquals(AlarmManager.RTC_WAKEUP, daily.type)
    }

    @Test
    fun firedAlarmShowsTheNotificationUnlessACurrentOneHasHigherPriority() {
        // Daily has priority 5 and fires first, so it is shown. Weekly has priority 2 and fires
        // while daily is current, so it is not shown, and only one title appears.
        entry.scheduleNotificationsSync("[${entryJson("daily", 60, 5)},${entryJson("weekly", 90, 2)}]")
        fire("daily")
        fire("weekly")

        assertEquals(listOf("daily title"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
        // Tapping opens TaongaActivity and passes the label in the "notification" extra, so the
        // game can tell which entry was tapped.
        val tap = shadowOf(shown.single().contentIntent).savedIntent
        assertEquals(TaongaActivity::class.java.name, tap.component!!.className)
        assertEquals("daily", tap.getStringExtra("notification"))

        // Swiping the notification away runs its delete intent, and the receiver clears the repo's
        // current notification.
        DeleteBroadcastReceiver().onReceive(app, shadowOf(shown.single().deleteIntent).savedIntent)
        assertNull(Dependencies.localNotificationRepo.currentNotification)
    }

    @Test
    fun labelScheduledAgainAfterShowingKeepsItsEntryAndEachTapCarriesItsOwnLabel() {
        entry.scheduleNotificationsSync("[${entryJson("daily", 60, 2)}]")
        fire("daily")
        // Daily, at priority 2, is already current. Rescheduling it with a longer delay next to
        // weekly at priority 5 lets weekly replace it because 5 beats 2. The repo still keeps
        // daily's scheduled entry and its priority.
        entry.scheduleNotificationsSync("[${entryJson("daily", 600, 2)},${entryJson("weekly", 30, 5)}]")
        fire("weekly")

        assertEquals("weekly", shadowOf(shown.single().contentIntent).savedIntent.getStringExtra("notification"))
        assertEquals("weekly" to 5, Dependencies.localNotificationRepo.currentNotification)
        assertEquals(2, Dependencies.localNotificationRepo.getScheduledNotification("daily")!!.first.priority)
    }

    @Test
    fun removeNotificationsCancelsEverythingAndAnswersTheShowTimes() {
        entry.scheduleNotificationsSync("[${entryJson("daily", 60, 2)},${entryJson("weekly", 90, 5)}]")
        fire("daily")
        // The mark is taken before the request, so the await below only matches the answer to this
        // request.
        val mark = Engine.mark()
        entry.removeNotifications(9)

        // The answer carries request id 9 followed by a JSON object that maps each shown label to
        // its show time in epoch seconds. Only daily was shown, so it is the only key.
        val times = JSONObject(Engine.await(mark, "jniOnRemoveNotificationsResponse 9 ").substringAfter(" 9 "))
        assertEquals(listOf("daily"), times.keys().asSequence().toList())
        assertTrue(times.getLong("daily") <= System.currentTimeMillis() / 1000)
        // Weekly's pending alarm, daily's shown notification and the current-notification record
        // are all gone after the removal.
        assertEquals(0, alarms.size)
        assertEquals(0, shown.size)
        assertNull(Dependencies.localNotificationRepo.currentNotification)
    }

    @Test
    fun channelsAreCreatedAndStaleOnesDeletedExceptPushwooshs() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // "old" stands for a channel that the next channel list no longer contains. "pushwoosh_x"
        // must survive the same update.
        manager.createNotificationChannel(NotificationChannel("old", "Old", NotificationManager.IMPORTANCE_DEFAULT))
        manager.createNotificationChannel(NotificationChannel("pushwoosh_x", "Push", NotificationManager.IMPORTANCE_DEFAULT))
        entry.setNotificationChannels("""[{"channelId":"a","channelName":"A","channelDescr":"first"}]""")

        // Runs the main looper until the stale channel has been deleted, then checks the channel
        // that was kept and the new one.
        Engine.until { manager.getNotificationChannel("old") == null }
        assertEquals("first", manager.getNotificationChannel("a").description)
        assertEquals("Push", manager.getNotificationChannel("pushwoosh_x").name)
    }

    @Test
    fun debugNotificationRepeatsEveryNSecondsUntilCancelled() {
        // The argument is the repeat period in seconds. The -1 further down stops the repeats.
        entry.debugSchedulePeriodicNotification(30)
        Engine.until { alarms.isNotEmpty() }
        fire("debug")
        // After firing, one alarm is pending again for the next repeat. The count of debug
        // notifications shown so far is kept in the debugNotifications preferences.
        assertEquals(1, alarms.size)
        assertEquals(1, app.getSharedPreferences("debugNotifications", Context.MODE_PRIVATE).getInt("debugNotification_num", 0))

        entry.debugSchedulePeriodicNotification(-1)
        Engine.until { alarms.isEmpty() }
    }

    @Test
    fun repoRulesPriorityVersionWipeAndEmoji() {
        val repo = LocalNotificationRepo(app)
        // An equal priority (3 after 3) replaces the current notification, while a lower one (2)
        // is refused and b stays current.
        assertTrue(repo.saveCurrentNotification("a", 3))
        assertTrue(repo.saveCurrentNotification("b", 3))
        assertFalse(repo.saveCurrentNotification("c", 2))
        assertEquals("b" to 3, repo.currentNotification)

        repo.saveShowTime("a", 5)
        // With the stored version set to 7, the next save wipes the earlier data. The show time of
        // a is therefore gone, while the entry saved at 10 afterwards is kept.
        app.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putInt("version", 7).commit()
        repo.saveScheduledNotification(LocalNotification(NotificationData(1, "c", "n", 0, "t", "d", null)), 10)
        assertNull(repo.getShowTime("a"))
        assertEquals(10L, repo.getScheduledNotification("n")!!.second)

        // An <emoji:HEX> tag becomes that code point as its UTF-16 surrogate pair. A value beyond
        // the Unicode range is removed together with its tag.
        assertEquals("a\uD83D\uDC84b", "a<emoji:1F484>b".replaceEmoji())
        assertEquals("ab", "a<emoji:FFFFFFFFF>b".replaceEmoji())
    }
}

/*
 * Drives the analytics bridge under Robolectric and checks where each tracked event lands:
 * AppsFlyer's logged events, Pushwoosh tags and in-app events, and Firebase's verbose log lines.
 * Every test starts from allowAll, which grants both consent categories. The tests then send JSON
 * through JnioEntry and poll with Engine.until, or Engine.await against a mark taken beforehand,
 * because the app routes the work on its own threads. The session-end tests release delayed work
 * through WorkManager's test driver, and the portal tests read and script GameServers.
 */
package com.evriro.taonga

import android.util.Log
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.appsflyer.AppsFlyerLib
import com.evriro.taonga.analytics.AnalyticsRepo
import com.evriro.taonga.analytics.AttributionSource
import com.evriro.taonga.host.Engine
import com.evriro.taonga.host.GameServers
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.utils.Prefs
import com.pushwoosh.Pushwoosh
import com.pushwoosh.inapp.InAppManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * Each property below is a getter that is evaluated on every access, so it reads the instance
     * current at that moment rather than one fixed when the test class is built.
     */
    @get:Rule val game = GameRule()
    private val entry get() = JnioEntry.instance
    private val app get() = game.activity.application
    /**
     * Entries are name-to-parameters pairs: the tests read first as the event name and second as
     * its parameter map.
     */
    private val appsFlyer get() = AppsFlyerLib.getInstance().loggedEvents
    private val work get() = WorkManager.getInstance(app)

    @Before
    fun allowAll() {
        // Lets ShadowLog keep the FA tag's verbose lines, which are the only thing firebaseLogged
        // searches.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        // The mark is taken before the request, so the await below matches only the answer to this
        // call and not earlier output.
        val mark = Engine.mark()
        // Both categories are granted under request id 0, so every test begins with all services
        // allowed.
        entry.applyExplicitConsent(0, """{"categories":[{"id":"functional","hasConsent":true},{"id":"marketing","hasConsent":true}]}""")
        Engine.await(mark, "jniOnApplyExplicitConsentResponse 0 ")
    }

    /** The engine sends the event; the app routes it on its own threads until [reached] holds. */
    private fun track(event: String, reached: () -> Boolean = { true }) {
        entry.trackEvent(event)
        Engine.until(condition = reached)
    }

    /**
     * The trailing comma after the name stops a prefix match: checking level_up does not accept a
     * line for a longer name that begins with level_up.
     */
    private fun firebaseLogged(name: String) =
        ShadowLog.getLogsForTag("FA").any { it.msg.startsWith("Logging event: origin=app,name=$name,") }

    /** Lets the delay of every work with the tag pass, as WorkManager would when its time comes. */
    private fun delaysPass(tag: String) {
        // Only ENQUEUED work is still waiting on its delay; work that is running, finished or
        // cancelled is left alone.
        for (info in work.getWorkInfosByTag(tag).get().filter { it.state == WorkInfo.State.ENQUEUED }) {
            // Marks the initial delay as met, so the work can run now instead of waiting out
            // initialDelayMillis.
            WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(info.id)
        }
    }

    @Test
    fun eventsReachTheServicesTheirNamesSay() {
        // One mark covers the whole test, so the checks at the end scan every line logged since
        // the first event.
        val mark = Engine.mark()
        // This object and the in-app list are read once and then held; each condition below looks
        // into these same objects again as they fill.
        val pushwoosh = Pushwoosh.getInstance().tags
        val inApp = InAppManager.getInstance().postedEvents
        // The data becomes two Pushwoosh tags: gameLevel 3 becomes "Game Level" 3, and
        // isTutorialCompleted false becomes "Tutorial Complete" false.
        track("""{"name":"session_start","data":{"gameLevel":3,"isTutorialCompleted":false}}""") {
            pushwoosh["Game Level"] == 3 && pushwoosh["Tutorial Complete"] == false
        }
        // The engine's quest_create reaches Pushwoosh in-app under a different name, quest_start.
        track("""{"name":"quest_create","data":{"id":7}}""") { inApp.lastOrNull()?.first == "quest_start" }
        track("""{"name":"quest_complete","data":{"id":7}}""") { inApp.last().first == "quest_complete" }
        // expireTime is taken as seconds: 90 becomes Date(90_000), which is 90 000 ms after the
        // epoch.
        track("""{"name":"adventure_available","data":{"id":2,"expireTime":90}}""") {
            inApp.last().second.map["expire_time"] == Date(90_000)
        }
        // Firebase logs this event under the name tutorial_begin.
        track("""{"name":"tutorial_start"}""") { firebaseLogged("tutorial_begin") }
        track("""{"name":"tutorial_first_step_complete"}""") { appsFlyer.lastOrNull()?.first == "af_complete_registration" }
        // One event fans out to three services: AppsFlyer gets af_tutorial_id t1, Firebase logs
        // tutorial_complete, and Pushwoosh turns "Tutorial Complete" to true.
        track("""{"name":"tutorial_complete","data":{"id":"t1"}}""") {
            appsFlyer.last().second["af_tutorial_id"] == "t1" && firebaseLogged("tutorial_complete") && pushwoosh["Tutorial Complete"] == true
        }
        // Level 12 reaches AppsFlyer as af_level, Firebase as level_up and Pushwoosh as "Game
        // Level".
        track("""{"name":"level_achieve","data":{"level":12}}""") {
            appsFlyer.last().second["af_level"] == 12 && firebaseLogged("level_up") && pushwoosh["Game Level"] == 12
        }
        track("""{"name":"purchase","data":{"price":"1.99","currency":"EUR","offerName":"o","offerId":"1","gameLang":"en","platformLang":"en","billingId":"b","isNewCustomer":true}}""") {
            appsFlyer.last().first == "af_purchase"
        }
        // Only three keys are compared. The price string 1.99 fills both af_price and af_revenue,
        // and isNewCustomer true arrives as the number 1.
        assertEquals(mapOf("af_price" to "1.99", "af_revenue" to "1.99", "new_customer" to 1), appsFlyer.last().second.filterKeys { it in setOf("af_price", "af_revenue", "new_customer") })
        track("""{"name":"login"}""") { appsFlyer.last().first == "af_login" }

        // The next three are not mapped. jump is an unknown name, while a level_achieve without a
        // level and text that is not JSON both fail to parse.
        track("""{"name":"jump"}""")
        track("""{"name":"level_achieve","data":{}}""")
        track("""not json""")
        Engine.await(mark) { it.startsWith("jniNativeTrace Unsupported analytics event jump") }
        // The empty level_achieve and the non-JSON text each give one parse-failure line, so the
        // count since the mark reaches exactly two.
        Engine.until { Engine.since(mark).count { it.startsWith("jniNativeTrace Unable to parse analytics event from text") } == 2 }
    }

    @Test
    fun theSupportUserIsTheAppsFlyerCustomer() {
        // The test waits for AppsFlyer's latest event to be af_session before tracking, so the
        // event below is logged after the support user is set.
        entry.setSupportUser("u7")
        Engine.until { AppsFlyerLib.getInstance().loggedEvents.last().first == "af_session" }
        track("""{"name":"tutorial_first_step_complete"}""") { appsFlyer.last().first == "af_complete_registration" }
        assertEquals("u7", appsFlyer.last().second["af_customer_user_id"])
    }

    @Test
    fun scheduledSessionEndIsReportedWhenItsDelayPasses() {
        // The event JSON and a 60.0 delay are queued as work tagged SessionEndWorker.
        entry.scheduleSessionEnd("""{"name":"level_achieve","data":{"level":40}}""", 60.0)
        Engine.until { work.getWorkInfosByTag("SessionEndWorker").get().isNotEmpty() }
        val pending = work.getWorkInfosByTag("SessionEndWorker").get().single()
        // The 60-second delay shows up as initialDelayMillis 60 000.
        assertEquals(TimeUnit.SECONDS.toMillis(60), pending.initialDelayMillis)

        // Releasing the delay lets the worker report the stored event, whose level 40 arrives in
        // AppsFlyer as af_level.
        delaysPass("SessionEndWorker")
        Engine.until { appsFlyer.last().second["af_level"] == 40 }
        val mark = Engine.mark()
        // The work has already run, so removal finds nothing and answers id 3 with an empty
        // payload.
        entry.removeScheduledSessionEnd(3)
        assertEquals("nothing pending", "jniOnRemoveScheduledSessionEndResponse 3 ", Engine.await(mark, "jniOnRemoveScheduledSessionEndResponse 3"))
    }

    @Test
    fun removedSessionEndIsAnsweredAndNeverReported() {
        // Taken in seconds, the unit of stopTime, and before scheduling, so it bounds the stop
        // time from below.
        val before = System.currentTimeMillis() / 1000
        entry.scheduleSessionEnd("""{"name":"level_achieve","data":{"level":41}}""", 60.0)
        Engine.until { work.getWorkInfosByTag("SessionEndWorker").get().isNotEmpty() }
        val mark = Engine.mark()
        // Removing before the delay passes answers with the stored event and its stop time.
        entry.removeScheduledSessionEnd(4)

        // The answer line reads "jniOnRemoveScheduledSessionEndResponse 4 {...}", and everything
        // after " 4 " is the JSON object.
        val answer = JSONObject(Engine.await(mark, "jniOnRemoveScheduledSessionEndResponse 4 {").substringAfter(" 4 "))
        assertEquals(41, answer.getJSONObject("event").getJSONObject("data").getInt("level"))
        assertTrue(answer.getLong("stopTime") in before..System.currentTimeMillis() / 1000)
        // The queued work ends CANCELLED, so level 41 never reaches AppsFlyer.
        Engine.until { work.getWorkInfosByTag("SessionEndWorker").get().map { it.state } == listOf(WorkInfo.State.CANCELLED) }

        // removeSessionEndData reads and clears in one call; the next lines check it with stop
        // times 0 and 5.
        Prefs.saveSessionEndData(app, "{}", 0)
        assertNull("a stop time of 0 is no session end", Prefs.removeSessionEndData(app))
        Prefs.saveSessionEndData(app, "{}", 5)
        // A stop time of 5 comes back as 5L, paired with its JSON.
        assertEquals("{}" to 5L, Prefs.removeSessionEndData(app))
        assertNull("read once", Prefs.removeSessionEndData(app))
    }

    @Test
    fun attributionSourceIsTheAcquiredOneElseTheSavedOne() {
        val mark = Engine.mark()
        entry.getAttributionSource(5)
        assertEquals("organic, none saved", "jniOnGetAttributionSourceResponse 5 ", Engine.await(mark, "jniOnGetAttributionSourceResponse 5"))

        // On one repo, the deferred values complete with the first source and the first origin
        // handed in; later calls leave them as they are.
        val acquired = AnalyticsRepo()
        acquired.saveAcquiredAttributionSource("ads", null, "c1")
        acquired.saveAcquiredAttributionSource("other", "x", "y")
        // The second source, other/x/y, does not replace ads/null/c1.
        assertEquals(AttributionSource("ads", null, "c1"), runBlocking { acquired.attributionSource.await() })
        acquired.saveOrigin("notification", "daily")
        acquired.saveOrigin("notification", "weekly")
        // The origin stays daily, the first one given.
        assertEquals("daily", runBlocking { acquired.notificationOrigin.await() })

        val organic = AnalyticsRepo()
        // All nulls mean organic, so this fresh repo falls back to the saved source: the last one
        // acquired earlier, other/x/y.
        organic.saveAcquiredAttributionSource(null, null, null)
        assertEquals("the last acquired is saved", AttributionSource("other", "x", "y"), runBlocking { organic.attributionSource.await() })
    }

    @Test
    fun flyerMetricsSessionEndIsPostedWithTheSessionToken() {
        // Cleared so that the poll below takes this test's request and not one left over from an
        // earlier test.
        GameServers.requests.clear()
        // Session s1 with token tok and a 1.0 delay; its work tag is the worker name with the
        // session id appended.
        entry.flyerMetricsScheduleSessionEnd("s1", "tok", """{"a":1}""", 1.0)
        Engine.until { work.getWorkInfosByTag("FlyerMetricsSessionEndWorker_s1").get().isNotEmpty() }
        delaysPass("FlyerMetricsSessionEndWorker_s1")

        // Waits up to 10 seconds for the post; the !! fails the test if none arrives.
        val post = GameServers.requests.poll(10, TimeUnit.SECONDS)!!
        assertEquals("stats.example" to "/portal/stat/client_session_end", post.host to post.path)
        assertEquals("tok", post.headers["X-session-token"])
        val body = JSONObject(post.body.decodeToString())
        assertEquals(1, body.getJSONObject("event_data").getInt("a"))
        // event_time is a UTC timestamp with three millisecond digits and a Z suffix.
        assertTrue(body.getString("event_time").matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}Z""")))
        // After a successful post, nothing is stored for s1 any more.
        assertNull(Prefs.getFlyerMetricsSessionEndData(app, "s1"))
    }

    @Test
    fun portalErrorsAreTraced() {
        val mark = Engine.mark()
        // The answer has a body whose errors list is printed in the trace as PortalError entries.
        GameServers.answer["/portal/stat/client_session_end"] = """{"data":null,"errors":[{"code":"E1","message":"bad token"}]}"""
        try {
            // There is no delaysPass here: with a 0.0 delay the test only waits for the trace.
            entry.flyerMetricsScheduleSessionEnd("s2", "tok", "{}", 0.0)
            Engine.await(mark) { it.startsWith("jniNativeTrace request https://stats.example/portal/stat/client_session_end fail - [PortalError(code=E1, message=bad token)]") }
        } finally {
            // Cleared in finally, so the scripted body cannot leak into the status-500 case or
            // into other tests.
            GameServers.answer.clear()
        }
        // A 500 status is traced with the response's own text, which contains code=500.
        GameServers.status["/portal/stat/client_session_end"] = 500
        try {
            entry.flyerMetricsScheduleSessionEnd("s3", "tok", "{}", 0.0)
            Engine.await(mark) { it.startsWith("jniNativeTrace request https://stats.example/portal/stat/client_session_end fail - Response{") && "code=500" in it }
        } finally {
            GameServers.status.clear()
        }
    }
}

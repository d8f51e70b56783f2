/*
 * Robolectric tests of crash reporting. Crash folders written under crashlog in external files are
 * picked up by EmergencyService, uploaded to the crashlog endpoint of GameServers as multipart
 * with a gzipped log, and then removed. Fatal crashes of this session open AlertActivity, and
 * support requests open SupportActivity with crash fields. Other tests cover the sweep at service
 * start, server answers 409 and 500, long and missing logs, and how CrashlogStorage reads folder
 * names and meta files. The request queue is cleared before each test; the status map and the
 * started service are reset after it.
 */
package com.evriro.taonga

import android.app.Service
import android.content.Intent
import com.evriro.taonga.alert.AlertActivity
import com.evriro.taonga.emergency.CrashlogEntry
import com.evriro.taonga.emergency.CrashlogStorage
import com.evriro.taonga.emergency.getCrashlogLink
import com.evriro.taonga.emergency.parseCrashData
import com.evriro.taonga.host.Engine
import com.evriro.taonga.host.GameServers
import com.evriro.taonga.host.Host
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.support.HsSupportInfo
import com.evriro.taonga.support.SupportActivity
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EmergencyTest {
    @get:Rule val game = GameRule()
    private val app get() = game.activity.application
    private val session get() = game.activity.logSessionName
    /**
     * A getter, so it resolves against the current activity's application each time.
     */
    private val crashlogs get() = app.getExternalFilesDir(null)!!.resolve("crashlog")
    /**
     * Kept so the After step can destroy the service a test started.
     */
    private var service: ServiceController<Service>? = null

    @Before
    fun serversListen() = GameServers.requests.clear()

    @After
    fun stop() {
        service?.destroy()
        GameServers.status.clear()
    }

    /** Android runs the service the app started; binding to it then gets it. */
    private fun startService() {
        // The service is built from the intent the game asked for, and the test waits for its
        // file-observer log, so the folder is watched before a crash is written.
        service = Host.createService(app, game.nextEmergencyServiceStart()).startCommand(0, 1)
        Engine.until { ShadowLog.getLogs().any { it.msg == "File observer started" } }
    }

    /**
     * Waits up to 10 s for an upload; the !! fails the test when none arrives.
     */
    private fun nextUpload() = GameServers.requests.poll(10, TimeUnit.SECONDS)!!

    /** The part of a multipart body named [name], as bytes. */
    private fun GameServers.Request.part(name: String): ByteArray {
        // ISO-8859-1 maps each byte to one char, so indexes in text equal byte offsets in body and
        // a binary gzip part can be cut out by position.
        val text = body.toString(Charsets.ISO_8859_1)
        // The part's data starts after the blank line ending its headers, so +4 skips CRLF CRLF;
        // it ends at the CRLF before the next boundary.
        val start = text.indexOf("\r\n\r\n", text.indexOf("name=\"$name\"")) + 4
        val end = text.indexOf("\r\n--", start)
        return body.copyOfRange(start, end)
    }

    private fun GameServers.Request.log() = GZIPInputStream(part("log").inputStream()).readBytes().decodeToString()

    @Test
    fun newCrashIsUploadedWithItsLogAndRemoved() {
        startService()
        val dir = Engine.writeCrash(app, "up1", 50, session)

        val upload = nextUpload()
        // Pairing path with query checks both in one assertion.
        assertEquals("/crashlog/new" to "uid=up1", upload.path to upload.query)
        assertEquals("session-tok", upload.headers["X-session-token"])
        val info = JSONObject(upload.part("info").decodeToString())
        assertEquals("The game stopped", info.getString("message"))
        assertEquals(50, info.getInt("level"))
        assertEquals("engine log of session $session\n", upload.log())
        // The removal runs on its own thread and may end before the session's marker is written.
        val sent = app.getExternalFilesDir(null)!!.resolve("log/$session/sent")
        // The folder may be renamed with _Removed before it goes, so neither name may remain, and
        // the session's sent marker must exist.
        Engine.until { !dir.exists() && !crashlogs.resolve("${dir.name}_Removed").exists() && sent.exists() }
    }

    @Test
    fun fatalCrashOfThisSessionShowsTheAlertWithItsTexts() {
        startService()
        // Level 100 in this session takes the fatal path; the alert texts are keys that resolve to
        // strings, and TEXT_none gives an empty description.
        Engine.writeCrash(app, "fatal1", 100, session, mapOf("alertTitle" to "TEXT_nativeMaintenance_TITLE", "alertDescr" to "TEXT_none"))

        Engine.until { shadowOf(app).peekNextStartedActivity()?.component?.className == AlertActivity::class.java.name }
        // The alert is built from the intent the app started, as Android would start it.
        val alert = Robolectric.buildActivity(AlertActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        Engine.until { alert.titleView.text == "Maintenance" }
        assertEquals("", alert.descrView.text.toString())

        // The support button needs both the support metadata and the crash message, which load
        // later, so the click waits for them.
        Engine.until { alert.hsMetadata != null && alert.crashMessage != null }
        alert.findViewById<android.view.View>(R.id.support).performClick()
        val support = shadowOf(app).nextStartedActivity
        assertEquals(SupportActivity::class.java.name, support.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val info = support.getSerializableExtra("hs_data") as HsSupportInfo
        // HsSupportInfo is a pair: first holds plain fields and second maps each custom field to
        // its type and value.
        assertEquals(mapOf("lvl" to "3"), info.first)
        assertEquals(getCrashlogLink("fatal1"), info.second["crash_link"]!!["value"])
        assertEquals("The game stopped", info.second["crash_message"]!!["value"])
    }

    @Test
    fun fatalCrashFoundAtStartShowsTheAlertWithItsTexts() {
        // Written before the service starts, so the start sweep finds it instead of the watcher.
        Engine.writeCrash(app, "swept1", 100, session)
        startService()

        Engine.until { shadowOf(app).peekNextStartedActivity()?.component?.className == AlertActivity::class.java.name }
        val alert = Robolectric.buildActivity(AlertActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Without alert texts in its meta the crash shows the default title and description.
        Engine.until { alert.titleView.text == "Game stopped" }
        assertEquals("Reload to go on playing.", alert.descrView.text.toString())
    }

    @Test
    fun crashSupportIsOpenedWithTheBoundServicesInfo() {
        startService()
        Engine.writeCrash(app, "sup1", 50, session, mapOf("crashMessage" to "out of memory"))
        // Waiting for the upload ensures the service has handled sup1 before support is asked for
        // it.
        nextUpload()

        JnioEntry.instance.openCrashSupport("sup1")
        Engine.until { shadowOf(app).peekNextStartedActivity()?.component?.className == SupportActivity::class.java.name }
        @Suppress("UNCHECKED_CAST")
        val info = shadowOf(app).nextStartedActivity.getSerializableExtra("hs_data") as HsSupportInfo
        assertEquals(mapOf("lvl" to "3"), info.first)
        assertEquals(mapOf("type" to "singleline", "value" to getCrashlogLink("sup1")), info.second["crash_link"])
        assertEquals("out of memory", info.second["crash_message"]!!["value"])
    }

    @Test
    fun startSweepSendsThreeFreshOnesAndRemovesTheRest() {
        val now = System.currentTimeMillis() / 1000
        // Crash ages are in seconds: eight days is 691,200 s, old enough for the sweep to remove
        // the crash unsent.
        val eightDays = 8 * 24 * 60 * 60
        // fresh1 is one second old and the newest; fresh5 is five seconds old.
        val fresh = (1..5).map { Engine.writeCrash(app, "fresh$it", 50, session, timeSec = now - it) }
        val old = Engine.writeCrash(app, "old1", 50, session, timeSec = now - eightDays)
        // send = false marks the crash as not to be sent, so the sweep removes it without an
        // upload.
        val unsent = Engine.writeCrash(app, "nosend1", 50, session, send = false)
        // Folders with no meta: the old one must be removed and the new one kept.
        val brokenOld = crashlogs.resolve("broken1_50_${now - eightDays}").apply { mkdirs() }
        val brokenNew = crashlogs.resolve("broken2_50_$now").apply { mkdirs() }
        startService()

        // Only the three newest fresh crashes are sent, in any order; fresh4 and fresh5 go with
        // the old, unsent and old broken folders.
        assertEquals(setOf("uid=fresh1", "uid=fresh2", "uid=fresh3"), (1..3).map { nextUpload().query }.toSet())
        Engine.until { (fresh + old + unsent + brokenOld).none(File::exists) }
        // Half a second with no request shows that there is no fourth upload.
        assertNull(GameServers.requests.poll(500, TimeUnit.MILLISECONDS))
        assertTrue(brokenNew.exists())
    }

    @Test
    fun alreadyKnownCrashIsRemovedAndAFailedUploadKept() {
        // With 409 the server already has the crash, so the folder is removed as after a success.
        GameServers.status["/crashlog/new"] = 409
        startService()
        val known = Engine.writeCrash(app, "known1", 50, session)
        nextUpload()
        Engine.until { !known.exists() }

        GameServers.status["/crashlog/new"] = 500
        val failed = Engine.writeCrash(app, "failed1", 50, session)
        nextUpload()
        // The sleep and idle give a removal time to happen, so the folder still being there shows
        // a 500 keeps it.
        Thread.sleep(300)
        Engine.idle()
        assertTrue(failed.exists())
    }

    @Test
    fun longLogsKeepHeadAndTailAndMissingLogsSendTheDiagnostics() {
        startService()
        // Each block is 5,000,000 chars; the upload keeps both blocks whole and replaces the 10
        // chars between them with a SKIP line that gives their count.
        val block = 5_000_000
        Engine.writeCrash(app, "long1", 50, session, log = "h".repeat(block) + "0123456789" + "t".repeat(block))
        val log = nextUpload().log()
        assertEquals("h".repeat(block) + "\n... SKIP 10 chars ...\n" + "t".repeat(block), log)

        // This session has no log, so the upload carries a LogError message and diagnostics in
        // which sessionTime is the session name divided by 1000, with two decimals.
        Engine.writeCrash(app, "nolog1", 50, 1_700_000_000_000, log = null)
        val upload = nextUpload()
        assertTrue(JSONObject(upload.part("info").decodeToString()).getString("message").startsWith("LogError "))
        assertTrue(upload.log(), upload.log().startsWith("Error: log files not found\nlog session name: 1700000000000\nsessionTime: 1700000000.00"))
        Engine.writeCrash(app, "next1", 50, session)
        assertEquals("the watch goes on", "uid=next1", nextUpload().query)
    }

    @Test
    fun crashFolderNamesAndMetaFallbacks() {
        crashlogs.mkdirs()
        // Folder names are read as id, level and time joined by underscores, with an optional
        // _NoSend or _Removed suffix.
        val storage = CrashlogStorage(crashlogs.path)
        fun folder(name: String, meta: String? = "", lock: Boolean = false) = crashlogs.resolve(name).apply {
            mkdirs()
            if (meta != null) resolve("meta").writeText(meta)
            if (lock) resolve("lock").createNewFile()
        }
        // Of these only a and b are listed: c is removed, d holds a lock file, e has no meta and f
        // has a level that is not a number.
        folder("a_100_1700000000")
        folder("b_50_1700000000500_NoSend")
        folder("c_50_1700000000_Removed")
        folder("d_50_1700000000", lock = true)
        folder("e_50_1700000000", meta = null)
        folder("f_x_1700000000")
        val entries = storage.getAllCrashlogs().toList()
        // Entries come newest first, b at ...500 ms before a at ...000.
        assertEquals(listOf("b", "a"), entries.map { it.crashId })
        // a's time is in seconds and is multiplied by 1000, while b's is taken as is, in ms.
        assertEquals(1_700_000_000_000 to true, entries[1].date to entries[1].isSend)
        assertEquals(1_700_000_000_500 to false, entries[0].date to entries[0].isSend)
        assertNull(storage.getCrashLevelAndId("c_50_1700000000_Removed"))
        assertEquals(100 to "a", storage.getCrashLevelAndId("a_100_1700000000"))

        val mapper = Dependencies.jsonMapper
        // Meta is alternating key and value lines; the escaped \n in the value becomes a real line
        // break, and keys that are missing fall back to defaults.
        val entry = CrashlogEntry("g_7_1", "g", 7, 1000, true, folder("g_7_1", "errorMessage\nfirst\\nline\nlogNumber\nx\n").resolve("meta"))
        val data = mapper.parseCrashData(entry)!!
        assertEquals("first\nline", data.meta.message)
        assertEquals("unknown" to "error", data.meta.device_id to data.meta.tags)
        assertEquals(7, data.meta.level)
        assertEquals(-1, data.meta.details.device!!.availableMemoryMb)
        assertEquals("{}", data.aux.supportInfo)
        // logNumber x is not a number, so it reads as null instead of failing the parse.
        assertNull(data.logNumber)
        // Malformed authInfo JSON makes the whole parse return null.
        assertNull(mapper.parseCrashData(entry.copy(metaFile = folder("h_7_1", "authInfo\n{bad\n").resolve("meta"))))
        // The lock file keeps getCrashlog from returning folder d.
        assertFalse(runBlocking { storage.getCrashlog("d_50_1700000000") } != null)
    }
}

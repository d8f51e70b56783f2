/*
 * Host side of the native engine stand-in (stubs/kinc), not product code. libkinc prints every
 * call it receives as a "kinc: <function> <arguments>" line on System.out; this keeps those lines
 * so the start and the tests can read what the engine got, running Android's main looper (and
 * what Android would start) while they wait.
 */
package com.evriro.taonga.host

import android.content.Context
import android.os.Looper
import java.io.File
import java.io.PrintStream
import java.util.Collections
import org.robolectric.Shadows.shadowOf

object Engine {
    private val received: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        System.setOut(object : PrintStream(System.out, true) {
            override fun println(x: String?) {
                if (x != null && x.startsWith("kinc: ")) received.add(x.removePrefix("kinc: "))
                super.println(x)
            }
        })
    }

    /** Where the calls received from now on begin. */
    fun mark(): Int = received.size

    fun since(mark: Int): List<String> = synchronized(received) { received.drop(mark) }

    /** Runs the main looper until the engine has received a call matching [match] after [mark]. */
    fun await(mark: Int, timeoutMs: Long = 10_000, match: (String) -> Boolean): String {
        var found: String? = null
        until(timeoutMs, { "the engine got no such call; it got ${since(mark)}" }) {
            found = since(mark).firstOrNull(match)
            found != null
        }
        return found!!
    }

    fun await(mark: Int, prefix: String) = await(mark) { it.startsWith(prefix) }

    /** Runs the main looper until [condition] holds. */
    fun until(timeoutMs: Long = 10_000, failure: () -> String = { "timed out waiting" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end, failure)
            idle()
        }
    }

    /** Runs what is due on the main looper, then lets the other threads work a little. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /**
     * What the engine's error handler writes for a crash of [level] (100 = fatal) in log session
     * [session]: under the app's external files dir, crashlog/<id>_<level>_<time s>[_NoSend] with a
     * meta file of alternating key and value lines (values escaped), written while a lock file
     * exists, and the session's log in log/<session>/log0.txt. [meta] adds to or replaces the
     * usual keys.
     */
    fun writeCrash(
        context: Context, id: String, level: Int, session: Long, meta: Map<String, String> = emptyMap(),
        log: String? = "engine log of session $session\n", timeSec: Long = System.currentTimeMillis() / 1000, send: Boolean = true,
    ): File {
        val root = context.getExternalFilesDir(null)!!
        if (log != null) root.resolve("log/$session").apply { mkdirs() }.resolve("log0.txt").writeText(log)
        val values = mapOf(
            "apiVersion" to "1", "errorType" to "SIGSEGV", "errorPosition" to "engine.cpp:42",
            "errorMessage" to "Segmentation fault", "crashMessage" to "The game stopped", "errorTime" to "$timeSec",
            "deviceId" to "device-1", "versionName" to "2.8.2", "buildType" to "release", "appState" to "foreground",
            "authInfo" to """{"sessionToken":"session-tok","connectInfo":{"current_deploy":{"deploy_version":7,"client_version":"2.8.2"},"update_deploy":null,"player_id":"p1","platform_type":"android","platform_id":"pl1","support_id":"s1","client_cheat":false,"region":"eu"}}""",
            "deviceInfo" to """{"device_market_name":"Robolectric","gl_version":"3.2"}""",
            "memoryStats" to """{"availableMemoryMb":512,"nativeHeapMb":100}""",
            "alertTitle" to "Game stopped", "alertDescr" to "Reload to go on playing.", "supportInfo" to """{"metadata":{"lvl":"3"}}""",
            "logSessionName" to "$session", "logNumber" to "0",
        ) + meta
        val dir = root.resolve("crashlog/${id}_${level}_$timeSec${if (send) "" else "_NoSend"}").apply { mkdirs() }
        val lock = dir.resolve("lock").apply { createNewFile() }
        dir.resolve("meta").writeText(values.entries.joinToString("") { (key, value) ->
            "$key\n${value.replace("\\", "\\\\").replace("\n", "\\n")}\n"
        })
        lock.delete()
        return dir
    }
}

/*
 * Host side of the native engine stand-in (stubs/kinc), not product code. libkinc prints every
 * call it receives as a "kinc: <function> <arguments>" line on System.out; this keeps those lines
 * so the start and the tests can read what the engine got, running Android's main looper (and
 * what Android would start) while they wait.
 */
package com.evriro.taonga.host

import android.os.Looper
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
}

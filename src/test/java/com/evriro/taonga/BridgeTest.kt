/*
 * Robolectric tests of the JNI bridge both ways. Request calls must be answered with their id,
 * one-way events must reach the engine in call order, NativeTrace must pass on traces, logs and
 * Java errors, and EmergencyExceptionHandler must choose between the engine and the handler behind
 * it.
 */
package com.evriro.taonga

import com.evriro.taonga.emergency.EmergencyExceptionHandler
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.jni.generated.JnioEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    @get:Rule val game = GameRule()
    private val entry get() = JnioEntry.instance

    @Test
    fun answersCarryTheirRequestIdAndEventsArriveInOrder() {
        val mark = Engine.mark()
        entry.isNeedStartScreen(11)
        entry.isActivityRestartSameProcess(12)
        entry.handleBackPressed()
        entry.handleSupportNotificationsCountChanged(3)
        entry.handleNetworkStateChanged(false)

        Engine.await(mark, "jniOnIsNeedStartScreenResponse 11 true")
        Engine.await(mark, "jniOnIsActivityRestartSameProcessResponse 12 false")
        val sent = listOf("jniHandleBackPressed", "jniHandleSupportNotificationsCountChanged 3", "jniHandleNetworkStateChanged false")
        Engine.await(mark, sent.last())
        // Filtering to the sent lines and comparing whole lists checks their order, not only that
        // each one arrived.
        assertEquals(sent, Engine.since(mark).filter { it in sent })
    }

    @Test
    fun tracesLogsAndJavaErrorsReachTheEngine() {
        val mark = Engine.mark()
        NativeTrace.nativeTrace("a trace")
        NativeTrace.sendInfo("an info", "log-1")
        NativeTrace.sendWarning("a warning", "Common|Java")
        NativeTrace.onJavaError(IllegalStateException("boom"))

        Engine.await(mark, "jniNativeTrace a trace ")
        // The info arrives at level 400 with tag Common|Info whatever its second argument; the
        // warning arrives at 300 with the tag it was given.
        Engine.await(mark, "jniSendLog 400 an info Common|Info ")
        Engine.await(mark, "jniSendLog 300 a warning Common|Java ")
        val error = Engine.await(mark, "jniHandleJavaError IllegalStateException: boom ")
        // The error must carry the throwing stack frame of this test method and JSON with
        // methodName fields.
        assertTrue(error, error.contains("BridgeTest.tracesLogsAndJavaErrorsReachTheEngine(BridgeTest.kt:") && error.contains("\"methodName\""))
    }

    @Test
    fun uncaughtExceptionGoesToTheEngineOnceInitializedElseToThePreviousHandler() {
        var previousGot: Throwable? = null
        // The lambda is the handler behind this one; it records what reaches it.
        val handler = EmergencyExceptionHandler { _, e -> previousGot = e }

        val mark = Engine.mark()
        handler.uncaughtException(Thread.currentThread(), RuntimeException("first"))
        Engine.await(mark, "jniHandleJavaError RuntimeException: first ")
        assertEquals(null, previousGot)

        // With isInitialized false the error can't go to the engine, so the same exception object
        // goes to the previous handler; the flag is set back for the rest of the run.
        entry.isInitialized = false
        val early = RuntimeException("early")
        handler.uncaughtException(Thread.currentThread(), early)
        assertSame(early, previousGot)
        entry.isInitialized = true
    }

    @Test
    fun debugMakeJavaCrashArrivesAsAJavaError() {
        val mark = Engine.mark()
        entry.debugMakeJavaCrash()
        Engine.await(mark, "jniHandleJavaError RuntimeException: My God, it full of stars! ")
    }
}

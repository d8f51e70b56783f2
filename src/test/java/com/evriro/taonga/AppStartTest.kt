/*
 * Robolectric tests of what launching TaongaActivity through GameRule sets up. They cover the
 * engine's device-info request answered over the bridge, the splash flag, where the text-input
 * panel sits over the game surface, the relaunch on a second create, the start and retries of
 * EmergencyService, and the battery receiver and network callback across the lifecycle. Tests that
 * check engine calls take a mark before acting and read only the calls after it, so calls from the
 * launch or from earlier steps don't count.
 */
package com.evriro.taonga

import android.app.ActivityManager
import android.net.ConnectivityManager
import android.view.SurfaceView
import com.evriro.banan.device.BatteryBroadcastReceiver
import android.view.ViewGroup
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val game = GameRule()

    @Test
    fun engineRequestForDeviceInfoIsAnsweredWithTheDeviceJson() {
        val mark = Engine.mark()
        JnioEntry.instance.getDeviceInfo(7)

        // The answer must repeat request id 7 right after the call name; the trailing space in the
        // prefix keeps an answer for id 70 from matching.
        val answer = Engine.await(mark, "jniOnGetDeviceInfoResponse 7 ")
        assertTrue(answer, "\"sdk_version\"" in answer && "\"pushwoosh_hwid\"" in answer)
    }

    @Test
    fun splashIsKeptUntilTheEngineIsReadyToDrawFrames() {
        // The flag is false after launch and only the engine's notification sets it; until polls
        // rather than asserting at once, so the change need not land synchronously.
        assertFalse(game.activity.isNativePartReadyToDrawFrames)
        JnioEntry.instance.notifyReadyToDrawFrames()
        Engine.until { game.activity.isNativePartReadyToDrawFrames }
    }

    @Test
    fun imePanelSitsInTheGameViewFrame() {
        // The panel is the parent of previewText; by default a ViewGroup draws later children over
        // earlier ones, so being the last child puts the panel above the SurfaceView.
        val panel = game.activity.findViewById<android.view.View>(R.id.previewText).parent as ViewGroup
        val frame = panel.parent as ViewGroup
        assertTrue((0 until frame.childCount).any { frame.getChildAt(it) is SurfaceView })
        assertEquals(frame.childCount - 1, frame.indexOfChild(panel))
    }

    @Test
    fun secondCreationRestartsTheApp() {
        // A second create in the same process must end with exit status 0 and leave a started
        // intent that relaunches TaongaActivity with both restart flags set.
        val status = exitStatusOf { Robolectric.buildActivity(TaongaActivity::class.java).create() }

        assertEquals(0, status)
        val relaunch = shadowOf(game.activity.application).nextStartedActivity
        assertEquals(TaongaActivity::class.java.name, relaunch.component!!.className)
        assertTrue(relaunch.getBooleanExtra("needStartScreen", false))
        assertTrue(relaunch.getBooleanExtra("isActivityRestartSameProcess", false))
    }

    @Test
    fun emergencyServiceIsStartedAfterResumeWithTheLogSession() {
        // The log session name travels as a long extra; getLongExtra gives 0 when it is missing,
        // which would not match the activity's value.
        val started = game.nextEmergencyServiceStart()
        assertEquals(game.activity.logSessionName, started.getLongExtra("LogSessionName", 0))
    }

    @Test
    fun emergencyServiceStartIsRetriedFiveTimesAfterEachRefusedAttemptInTheBackground() {
        val activityManager = game.activity.getSystemService(ActivityManager::class.java)!!
        // Reporting this process as cached puts the app in the background, which the test relies
        // on for each start attempt to be refused.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = game.activity.packageName
            pid = android.os.Process.myPid()
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        // Waiting for the launch's own start command keeps it out of the attempts counted from the
        // new mark.
        Engine.await(game.launchMark, "jniNativeTrace EmergencyService's start command issued")
        val mark = Engine.mark()
        game.controller.pause().resume()

        val attempts = { Engine.since(mark).count { it.startsWith("jniNativeTrace Attempt to start EmergencyService") } }
        // One refused attempt plus five retries gives six trace lines.
        Engine.until { attempts() == 6 }
        // Idling 2.5 s more shows that no seventh attempt follows once the chain has run out.
        val end = System.currentTimeMillis() + 2_500
        while (System.currentTimeMillis() < end) Engine.idle()
        assertEquals(6, attempts())

        // The chain ended without a start, so the next refused attempt begins a new one.
        game.controller.pause().resume()
        // The new chain again makes six attempts, twelve in total since the mark.
        Engine.until { attempts() == 12 }
    }

    @Test
    fun lifecycleRegistersTheBatteryReceiverAndNetworkListenerAndUnregistersThem() {
        val app = game.activity.application
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Only receivers of this class are counted, so other registered receivers don't affect the
        // numbers.
        fun batteryReceivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is BatteryBroadcastReceiver }
        assertEquals(1, batteryReceivers())
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size)

        // The battery receiver must be gone after pause alone; the network callback is checked
        // only after stop and destroy.
        game.controller.pause()
        assertEquals(0, batteryReceivers())
        game.controller.stop().destroy()
        assertEquals(0, shadowOf(connectivity).networkCallbacks.size)
    }
}

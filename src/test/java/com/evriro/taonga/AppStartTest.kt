package com.evriro.taonga

import android.view.SurfaceView
import android.view.ViewGroup
import com.evriro.taonga.emergency.EmergencyService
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

        val answer = Engine.await(mark, "jniOnGetDeviceInfoResponse 7 ")
        assertTrue(answer, "\"sdk_version\"" in answer && "\"pushwoosh_hwid\"" in answer)
    }

    @Test
    fun splashIsKeptUntilTheEngineIsReadyToDrawFrames() {
        assertFalse(game.activity.isNativePartReadyToDrawFrames)
        JnioEntry.instance.notifyReadyToDrawFrames()
        Engine.until { game.activity.isNativePartReadyToDrawFrames }
    }

    @Test
    fun imePanelSitsInTheGameViewFrame() {
        val panel = game.activity.findViewById<android.view.View>(R.id.previewText).parent as ViewGroup
        val frame = panel.parent as ViewGroup
        assertTrue((0 until frame.childCount).any { frame.getChildAt(it) is SurfaceView })
        assertEquals(frame.childCount - 1, frame.indexOfChild(panel))
    }

    @Test
    fun secondCreationRestartsTheApp() {
        val status = exitStatusOf { Robolectric.buildActivity(TaongaActivity::class.java).create() }

        assertEquals(0, status)
        val relaunch = shadowOf(game.activity.application).nextStartedActivity
        assertEquals(TaongaActivity::class.java.name, relaunch.component!!.className)
        assertTrue(relaunch.getBooleanExtra("needStartScreen", false))
        assertTrue(relaunch.getBooleanExtra("isActivityRestartSameProcess", false))
    }

    @Test
    fun emergencyServiceIsStartedAfterResumeWithTheLogSession() {
        val started = shadowOf(game.activity.application).nextStartedService
        assertEquals(EmergencyService::class.java.name, started.component!!.className)
        assertEquals(game.activity.logSessionName, started.getLongExtra("LogSessionName", 0))
    }
}

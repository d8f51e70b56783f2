package com.evriro.taonga

import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}

/*
 * Robolectric tests of device queries and monitoring. The engine's requests for device, init,
 * display and battery info are answered, as JSON for the first three. Network changes seen by
 * ConnectivityManager callbacks reach the engine once per change, and NetworkCallbackImpl reports
 * only transitions. Memory stats follow trim levels and a 5 s sampling timer. The launch intent
 * carries a notification extra, which must show up in the device info.
 */
package com.evriro.taonga

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.evriro.banan.network.NetworkCallbackImpl
import com.evriro.taonga.host.Engine
import com.evriro.taonga.jni.generated.JnioEntry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    @get:Rule val game = GameRule { putExtra("notification", "daily") }
    private val entry get() = JnioEntry.instance

    @Test
    fun deviceInfoMergesDeviceAndAppInfoWithTheNotificationOrigin() {
        val mark = Engine.mark()
        entry.getDeviceInfo(1)
        // The JSON follows the id and a space, so substringAfter cuts off the call name and id.
        val info = JSONObject(Engine.await(mark, "jniOnGetDeviceInfoResponse 1 ").substringAfter(" 1 "))

        assertEquals("daily", info.getString("notification"))
        assertEquals(35, info.getInt("sdk_version"))
        assertEquals("3.2", info.getString("gl_version"))
        assertEquals("2.8.2+4603", info.getString("app_version_name"))
        assertTrue(info.getString("firebase_installation_id").isNotEmpty())
    }

    @Test
    fun initInfoDisplayMetricsAndBatteryTemperatureAreAnswered() {
        val mark = Engine.mark()
        entry.getInitInfo(2)
        entry.getDisplayMetrics(3)
        entry.getBatteryTemperature(4)

        val init = JSONObject(Engine.await(mark, "jniOnGetInitInfoResponse 2 ").substringAfter(" 2 "))
        assertEquals("en", init.getString("lang"))
        assertEquals(2, init.getInt("googlePlayStoreAvailable"))
        val metrics = JSONObject(Engine.await(mark, "jniOnGetDisplayMetricsResponse 3 ").substringAfter(" 3 "))
        assertEquals(320, metrics.getInt("pixelSizeX"))
        assertEquals(160, metrics.getInt("dpi"))
        // The battery temperature comes back as a plain number, not JSON.
        Engine.await(mark, "jniOnGetBatteryTemperatureResponse 4 31.2")
    }

    @Test
    fun networkLossIsReportedOnceAndAnswered() {
        val connectivity = game.activity.getSystemService(ConnectivityManager::class.java)!!
        val network = ShadowNetwork.newInstance(1)
        val mark = Engine.mark()
        // Every registered callback sees available, lost and unavailable in turn, yet the engine
        // must get only one change, to false.
        for (callback in shadowOf(connectivity).networkCallbacks) {
            callback.onAvailable(network)
            callback.onLost(network)
            callback.onUnavailable()
        }
        entry.isNetworkConnected(5)

        Engine.await(mark, "jniOnIsNetworkConnectedResponse 5 false")
        assertEquals(1, Engine.since(mark).count { it.startsWith("jniHandleNetworkStateChanged") })
        assertTrue("jniHandleNetworkStateChanged false" in Engine.since(mark))
    }

    @Test
    fun networkCallbackReportsOnlyChanges() {
        val reports = mutableListOf<Boolean>()
        // The first lambda runs on a change to connected, the second on a change to disconnected.
        val callback = NetworkCallbackImpl({ reports += true }, { reports += false })
        val network = ShadowNetwork.newInstance(2)
        val internet = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        // Available gives true; internet capability repeats true and is dropped; capabilities
        // without internet give false; lost while already false is dropped; available again gives
        // true.
        callback.onAvailable(network)
        callback.onCapabilitiesChanged(network, internet)
        callback.onCapabilitiesChanged(network, ShadowNetworkCapabilities.newInstance())
        callback.onLost(network)
        callback.onAvailable(network)

        assertEquals(listOf(true, false, true), reports)
    }

    @Test
    fun memoryStatsFollowTrimLevelsAndSkipChangesUnderFiveMegabytes() {
        val activityManager = game.activity.getSystemService(ActivityManager::class.java)!!
        fun availableMb(mb: Long) = shadowOf(activityManager).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { availMem = mb * 1024 * 1024 },
        )

        // availMem is in bytes, so 100 MB is 100 * 1024 * 1024.
        availableMb(100)
        var mark = Engine.mark()
        // TRIM_MEMORY_RUNNING_LOW is 10 and must come back as lastTrimLevel.
        game.activity.application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        Engine.await(mark) { it.startsWith("jniHandleMemoryStats") && "\"lastTrimLevel\":10" in it }

        // The timer samples every 5 s.
        availableMb(104)
        mark = Engine.mark()
        // Idling 5.5 s covers one timer tick; 104 MB is only 4 MB from the 100 last sent, under
        // the 5 MB step, so no stats may go out.
        val end = System.currentTimeMillis() + 5_500
        while (System.currentTimeMillis() < end) Engine.idle()
        assertTrue(Engine.since(mark).none { it.startsWith("jniHandleMemoryStats") })
        // 106 is 6 MB from 100, so the next tick reports it; the base stays 100 because 104 was
        // not sent, since 106 is only 2 MB above 104.
        availableMb(106)
        val stats = Engine.await(mark) { it.startsWith("jniHandleMemoryStats") }
        assertTrue(stats, "\"availableMemoryMb\":106" in stats)
    }
}

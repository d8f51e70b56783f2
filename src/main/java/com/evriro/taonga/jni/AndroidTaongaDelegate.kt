/*
 * Connects native game code to Android services. It builds a merged device-and-app JSON, forwards
 * IDs to FlyerMetrics, and reads launch flags from the activity intent. It also checks Play update
 * availability, sets the language in privacy, prefs and Helpshift, opens URLs, the store or the
 * maintenance screen, and marks the activity ready to draw. Several paths report failures through
 * NativeTrace instead of throwing.
 */
package com.evriro.taonga.jni

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import com.helpshift.Helpshift
import com.evriro.banan.device.getDeviceInfo
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.TaongaApp
import com.evriro.taonga.getAppInfo
import com.evriro.taonga.analytics.AnalyticsRepo
import com.evriro.taonga.flyermetrics.FlyerMetrics
import com.evriro.taonga.maintenance.MaintenanceActivity
import com.evriro.taonga.privacy.PrivacyDept
import com.evriro.taonga.utils.createOpenStoreIntent
import com.evriro.taonga.utils.openUrl
import com.evriro.taonga.utils.Prefs

import org.json.JSONObject

class AndroidTaongaDelegate(
    private val app: TaongaApp,
    private val activity: TaongaActivity,
    private val analyticsRepo: AnalyticsRepo,
    private val privacy: PrivacyDept,
): DelegateBase() {
    /**
     * Suspends until analyticsRepo.notificationOrigin completes. Device keys are merged first and
     * app keys second, so on a duplicate key the app value overwrites the device value. The merged
     * string is passed to FlyerMetrics before it is returned.
     */
    suspend fun getDeviceInfo(): String {
        val notificationOrigin = analyticsRepo.notificationOrigin.await()
        val deviceInfo = JSONObject(getDeviceInfo(activity))
        val appInfo = JSONObject(getAppInfo(activity, notificationOrigin))

        val mergedInfo = JSONObject()
        fun mergeIn(obj: JSONObject) {
            for (key in obj.keys()) {
                mergedInfo.put(key, obj.get(key))
            }
        }
        mergeIn(deviceInfo)
        mergeIn(appInfo)

        val info = mergedInfo.toString()
        FlyerMetrics.setDeviceInfo(info)
        return info
    }

    fun setDeviceId(deviceId: String) {
        FlyerMetrics.setDeviceId(deviceId)
    }

    fun setSessionToken(sessionToken: String) {
        FlyerMetrics.setSessionToken(sessionToken)
    }

    /**
     * Defaults to true when the extra is absent, so a plain launch asks for the start screen.
     */
    fun isNeedStartScreen(): Boolean
        = activity.intent.getBooleanExtra("needStartScreen", true)

    fun isActivityRestartSameProcess(): Boolean
        = activity.intent.getBooleanExtra("isActivityRestartSameProcess", false)

    /**
     * Any Throwable is traced and reported as false, so callers see "no update" on failure.
     */
    suspend fun isUpdateAvailable(): Boolean {
        return try {
            val appUpdateManager = AppUpdateManagerFactory.create(activity)
            val appUpdateInfo = appUpdateManager.requestAppUpdateInfo()
            appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
        } catch (e: Throwable) {
            NativeTrace.nativeTrace("Error checking update availability: $e")
            false
        }
    }

    suspend fun setGameLanguage(locale: String) {
        // A privacy failure is only traced, so the saved preference and Helpshift are still set to
        // the locale.
        privacy.setLanguage(locale)
            .onFailure { e -> NativeTrace.nativeTrace("Failed to set Usercentrics language: $e") }
        Prefs.saveGameLanguage(app, locale)
        Helpshift.setLanguage(locale)
    }

    fun openUrl(url: String) {
        try {
            activity.openUrl(url)
        } catch (e: SecurityException) {
            // Only SecurityException is caught here; the warning carries the exception message, or
            // an empty text when it has none.
            NativeTrace.sendWarning("failed to open url with message: \"${e.message.orEmpty()}\"", "Game|Common|Java")
        }
    }

    fun openStore() {
        val intent = activity.createOpenStoreIntent()

        // When no activity resolves the store intent, the toast is posted to the main looper so it
        // also works when called off the UI thread.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(activity, "Error opening Play Store", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun showMaintenance() {
        MaintenanceActivity.start(activity)
    }
    fun onJavaError(e: Throwable) {
        NativeTrace.onJavaError(e)
    }
    fun notifyReadyToDrawFrames() {
        activity.isNativePartReadyToDrawFrames = true
    }
}

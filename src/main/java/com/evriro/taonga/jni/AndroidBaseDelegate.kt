/*
 * Groups general device services for the native side: startup info as JSON, battery temperature,
 * the clipboard, the keep-screen-on flag, and restart or quit. Registering callbacks also routes
 * the activity's back presses to handleBackPressed, so back presses reach native code only after
 * registerFacadeCallbacks has run. Clipboard writes and window flag changes are posted to the UI
 * thread, while reads run on the caller's thread.
 */
package com.evriro.taonga.jni

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.WindowManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.evriro.banan.device.language
import com.evriro.taonga.Dependencies
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.jni.generated.IJnioFacadeCallbacks
import com.evriro.taonga.utils.checkGooglePlayServicesAvailable
import com.evriro.taonga.utils.checkGooglePlayStoreAvailable
import com.evriro.taonga.utils.getInstallSource
import com.evriro.taonga.utils.quit
import com.evriro.taonga.utils.restart
import com.evriro.taonga.utils.Prefs

internal class AndroidBaseDelegate(
    private val activity: TaongaActivity,
    private val jsonMapper: ObjectMapper,
) : DelegateBase() {

    override fun registerFacadeCallbacks(callbacks: IJnioFacadeCallbacks) {
        super.registerFacadeCallbacks(callbacks)

        activity.setBackPressedListener {
            callbacks.handleBackPressed()
        }
    }

    fun getInitInfo(): String = jsonMapper.createObjectNode().apply {
        put("lang", language)
        put("installerInfo", activity.getInstallSource().toString())
        put(
            "googlePlayStoreAvailable",
            checkGooglePlayStoreAvailable(activity)
        )
        // exceptionOrNull gives null when the check succeeded, so this field holds a failure
        // message only when Play services are unavailable.
        put(
            "googlePlayServicesAvailabilityError",
            checkGooglePlayServicesAvailable(activity).exceptionOrNull()?.message
        )
    }.toString()

    /**
     * Returns the last value held by the shared battery receiver instead of querying the system
     * again.
     */
    fun getBatteryTemperature(): Double = Dependencies.batteryBroadcastReceiver.temperature.toDouble()

    fun clipboardWrite(text: String) = activity.runOnUiThread {
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("taonga", text))
    }

    /**
     * Only the first clip item is read, and a missing clip or an item without text gives an empty
     * string.
     */
    fun clipboardRead(): String =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .primaryClip?.getItemAt(0)?.text?.toString() ?: ""

    fun keepScreenOn(on: Boolean) {
        activity.runOnUiThread {
            if (on) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    fun restartSync(needStartScreen: Boolean) {
        // Prefs.commit runs before restart and quit, so it completes while the activity is still
        // alive.
        Prefs.commit(activity)
        activity.restart(needStartScreen, false)
    }

    fun quitSync() {
        Prefs.commit(activity)
        activity.quit()
    }
}

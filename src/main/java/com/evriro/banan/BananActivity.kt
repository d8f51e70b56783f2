/*
 * Hosts the native game on top of GameActivity: loading the companion loads the kinc library, and
 * onCreate, onDestroy and the game thread pass lifecycle events and device data to its external
 * functions. onCreate must run before anything reads instance or the input manager, since both are
 * lateinit and throw if read earlier. Native code starts the game thread through startJavaThread,
 * which sends the device-info JSON before handing over to newThreadEntryPoint. Coroutine work such
 * as the immersive helper runs in this activity's coroutineContext, which onDestroy cancels last.
 */
package com.evriro.banan

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import androidx.core.view.SoftwareKeyboardControllerCompat
import com.google.androidgamesdk.GameActivity
import com.evriro.banan.device.getDeviceInfo
import com.evriro.banan.utils.ActivityImmersiveHelper
import com.evriro.banan.utils.activityCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

open class BananActivity : GameActivity(), CoroutineScope {
    companion object {
        @JvmStatic
        private external fun onDeviceInfo(deviceInfoJson: String)

        @JvmStatic
        private external fun onActivityDestroy()

        @JvmStatic
        private external fun setLogSessionName(currentTimeSec: Long)

        @JvmStatic
        private external fun newThreadEntryPoint(id: Long)

        @JvmStatic
        val downloadsPath: String
            get() = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS,
            ).absolutePath
        lateinit var instance: BananActivity

        init {
            System.loadLibrary("kinc")
        }
    }
    override val coroutineContext: CoroutineContext = activityCoroutineContext()

    private val immersiveHelper by lazy {
        ActivityImmersiveHelper(
            coroutineContext = coroutineContext,
            getWindow = { window }
        )
    }

    private lateinit var inputManager: InputMethodManager

    /**
     * Seconds since the epoch, fixed when the activity object is constructed, e.g. 1234567 ms
     * becomes 1234.
     */
    val logSessionName = System.currentTimeMillis() / 1000

    override fun onCreate(state: Bundle?) {
        // Called before super.onCreate so the native side already has the session name while
        // GameActivity sets itself up.
        setLogSessionName(logSessionName)
        super.onCreate(state)
        instance = this

        inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        immersiveHelper.onCreate()
    }

    override fun onDestroy() {
        onActivityDestroy()

        super.onDestroy()
        // Cancelled after super.onDestroy, ending any coroutines the immersive helper launched in
        // this scope.
        coroutineContext.cancel()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        immersiveHelper.onWindowFocusChanged(hasFocus)
    }

    /**
     * Posts to the UI thread, so native or game-thread callers can use it.
     */
    fun showKeyboard() = runOnUiThread {
        SoftwareKeyboardControllerCompat(window.decorView).show()
    }

    fun hideKeyboard() = runOnUiThread {
        SoftwareKeyboardControllerCompat(window.decorView).hide()
    }

    // Called from native code
    @Suppress("Unused")
    private fun startJavaThread(id: Long) {
        // Device info is sent before newThreadEntryPoint, so native code has it before the
        // thread's entry point runs.
        val thread = Thread({
            val deviceInfo = getDeviceInfo(applicationContext)
            onDeviceInfo(deviceInfo)

            newThreadEntryPoint(id)
        }, "GameThread")
        thread.start()
    }
}

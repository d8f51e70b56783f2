/*
 * Posts the native watchdog callback to the UI thread, so it runs there instead of on the caller's
 * thread.
 */
package com.evriro.taonga.jni

import com.evriro.taonga.TaongaActivity

internal class AndroidAnrWatchDogDelegate(
    private val activity: TaongaActivity,
) : DelegateBase() {

    fun registerUiThreadInAnrWatchDog() = activity.runOnUiThread {
        callbacks.registerUiThreadInAnrWatchDogCallback()
    }
}

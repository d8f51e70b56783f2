/*
 * Forwards init and deinit calls from Kotlin to two JNI-bound native functions on the companion
 * object.
 */
package banan.platform.android.agdk

import android.content.Context

class AgdkPerformanceTuner {
    companion object {
        @JvmStatic
        external fun initOnMainThread(context: Context)

        @JvmStatic
        external fun deinitOnMainThread()

        fun init(context: Context) {
            initOnMainThread(context)
        }

        fun deinit() {
            deinitOnMainThread()
        }
    }
}

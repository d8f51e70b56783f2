/*
 * Keeps system UI hidden in an immersive window. The insets listener set up by onCreate calls
 * hideSystemUi whenever insets become visible, and gaining focus schedules a delayed hide.
 * onCreate must run first, because that listener is what reacts to later user interaction.
 */
package com.evriro.banan.utils

import android.view.Window
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A helper used with immersive activities to hide system UI after the user subsequently interacts with the window.
 * Usage:
 *  - pass to the constructor a [CoroutineContext] and a [Window] lazy getter.
 *  - call [onCreate] from onCreate() before calling any other function, and call [onWindowFocusChanged] from onWindowFocusChanged() callback.
 */
class ActivityImmersiveHelper(override val coroutineContext: CoroutineContext, private val getWindow: () -> Window) : CoroutineScope {
    /**
     * At most one delayed hide is pending; every focus change cancels it, so losing focus stops a
     * scheduled hide.
     */
    private var hideDelayedJob: Job? = null

    fun onCreate() {
        getWindow().apply {
            decorView.setOnApplyWindowInsetsListener { _, insets ->
                if (insets.isInsetsVisibleCompat()) {
                    hideSystemUi(this)
                }
                insets
            }
        }
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        hideDelayedJob?.cancel()
        hideDelayedJob = null
        if (hasFocus) {
            hideDelayedJob = hideSystemUiDelayed(getWindow())
        }
    }
}

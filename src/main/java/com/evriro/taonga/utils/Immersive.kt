/*
 * Hides the status and navigation bars for immersive mode, either at once or from a coroutine
 * after a short delay. It also reports whether the system bars are visible, judged from raw
 * platform insets.
 */
package com.evriro.taonga.utils

import android.view.Window
import android.view.WindowInsets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun hideSystemUi(window: Window) {
    // Lets content extend behind the bars instead of leaving space for them.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    controller.hide(WindowInsetsCompat.Type.systemBars())
    // Swiping from an edge shows the bars briefly, and they then hide again.
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

fun CoroutineScope.hideSystemUiDelayed(window: Window): Job {
    return launch {
        // Cancelling the returned Job within these 300 ms skips the hide.
        delay(300)
        hideSystemUi(window)
    }
}

internal fun isInsetsVisibleCompat(insets: WindowInsets): Boolean {
    return WindowInsetsCompat.toWindowInsetsCompat(insets).isVisible(WindowInsetsCompat.Type.systemBars())
}

package com.evriro.banan.utils

import android.view.Window
import android.view.WindowInsets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Hides the system bars, letting the content draw edge to edge. */
fun hideSystemUi(window: Window) {
    // Content lays out under the bars, so it keeps its place when they hide or reappear.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowInsetsControllerCompat(window, window.decorView)
        .apply {
            // Hide both status and navigation bars
            hide(WindowInsetsCompat.Type.systemBars())
            // Configure the behavior of the hidden system bars
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
}

/** Hides the system bars after a 300 ms delay. */
fun CoroutineScope.hideSystemUiDelayed(window: Window) = launch {
    // Cancelling the returned Job within these 300 ms skips the hide.
    delay(300)
    hideSystemUi(window)
}

/** Whether the system bars are visible in these insets. */
internal fun WindowInsets.isInsetsVisibleCompat(): Boolean =
    WindowInsetsCompat.toWindowInsetsCompat(this).isVisible(WindowInsetsCompat.Type.systemBars())

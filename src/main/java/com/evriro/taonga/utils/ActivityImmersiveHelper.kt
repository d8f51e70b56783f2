/*
 * Keeps a window's system bars hidden: an insets listener re-hides them when insets report them
 * visible, and each focus gain schedules a delayed hide whose job is kept for cancelling.
 */
package com.evriro.taonga.utils

import android.view.Window
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import com.evriro.banan.utils.hideSystemUi
import com.evriro.banan.utils.hideSystemUiDelayed
import com.evriro.banan.utils.isInsetsVisibleCompat

internal class ActivityImmersiveHelper(
  override val coroutineContext: CoroutineContext,
  private val getWindow: () -> Window
) : CoroutineScope {

  private var hideDelayedJob: Job? = null

  @Suppress("EXPERIMENTAL_API_USAGE")
  fun onCreate() {
    val window = getWindow()

    window.decorView.setOnApplyWindowInsetsListener { _, windowInsets ->
      if (windowInsets.isInsetsVisibleCompat()) {
        hideSystemUi(window)
      }
      windowInsets
    }
  }

  fun onWindowFocusChanged(hasFocus: Boolean) {
    // Cancelling first ensures at most one delayed hide is pending, and losing focus leaves none.
    hideDelayedJob?.cancel()
    hideDelayedJob = null

    if (hasFocus) {
      hideDelayedJob = hideSystemUiDelayed(getWindow())
    }
  }
}

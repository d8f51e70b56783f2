/*
 * Base activity that keeps system bars hidden by forwarding creation and focus events to an
 * ActivityImmersiveHelper sharing its coroutine context.
 */
package com.evriro.taonga.utils

import android.os.Bundle
import androidx.annotation.CallSuper
import com.evriro.banan.utils.activityCoroutineContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class ImmersiveActivity : BaseActivity(), CoroutineScope {

  override val coroutineContext: CoroutineContext = activityCoroutineContext()

  /**
   * Lazy, so the window is read no earlier than the helper's first use in onCreate.
   */
  private val immersiveHelper by lazy {
    ActivityImmersiveHelper(
      coroutineContext = coroutineContext,
      getWindow = { window }
    )
  }

  @CallSuper
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    immersiveHelper.onCreate()
  }

  @CallSuper
  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    immersiveHelper.onWindowFocusChanged(hasFocus)
  }

  @CallSuper
  override fun onDestroy() {
    // Cancelling the shared context stops coroutines started in the helper's scope before the
    // activity is torn down.
    coroutineContext.cancel()
    super.onDestroy()
  }
}

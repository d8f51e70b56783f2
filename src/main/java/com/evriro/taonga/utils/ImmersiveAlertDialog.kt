/*
 * Shows an AlertDialog with its window in immersive mode.
 */
package com.evriro.taonga.utils

import android.view.WindowManager
import androidx.appcompat.app.AlertDialog

fun AlertDialog.showImmersive() {
    // The window stays unfocusable until the bars are hidden, then becomes focusable again.
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    show()
    window?.let { hideSystemUi(it) }
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

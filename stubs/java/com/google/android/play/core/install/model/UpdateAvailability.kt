/* Part of the in-app update stand-in (see com.google.android.play.core.appupdate.AppUpdateManager). */
package com.google.android.play.core.install.model

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}

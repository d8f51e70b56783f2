/*
 * Stand-in for Play Core's in-app update client (com.google.android.play.core.appupdate), which
 * only talks to the Play Store's service. The update availability is computed: the Play Store
 * listing's version code (see PlayStore) against the installed app's. Without the Play Store app
 * the request fails. Tasks are the real ones of play-services-tasks.
 */
package com.google.android.play.core.appupdate

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.common.PlayStore
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateInfo internal constructor(private val availability: Int) {
    fun updateAvailability() = availability
}

interface AppUpdateManager {
    val appUpdateInfo: Task<AppUpdateInfo>
}

object AppUpdateManagerFactory {
    @JvmStatic fun create(context: Context): AppUpdateManager = object : AppUpdateManager {
        override val appUpdateInfo: Task<AppUpdateInfo>
            get() {
                if (!PlayStore.isInstalled(context)) return Tasks.forException(IllegalStateException("The Play Store app is not installed"))
                val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
                val listed = PlayStore.listedVersionCode(context.packageName) ?: installed
                return Tasks.forResult(
                    AppUpdateInfo(if (listed > installed) UpdateAvailability.UPDATE_AVAILABLE else UpdateAvailability.UPDATE_NOT_AVAILABLE)
                )
            }
    }
}

/*
 * Stand-in for the Play Store app's side of Play Core (the Play Store is a host program, not
 * rebuilt): whether the device has it installed (package com.android.vending), and the version
 * code its listing offers for a package, read from play-store-listing.properties.
 */
package com.google.android.play.core.common

import android.content.Context
import java.util.Properties

internal object PlayStore {
    const val PACKAGE = "com.android.vending"

    fun isInstalled(context: Context) = runCatching { context.packageManager.getPackageInfo(PACKAGE, 0) }.isSuccess

    fun listedVersionCode(packageName: String): Long? {
        val listing = Properties()
        PlayStore::class.java.classLoader!!.getResourceAsStream("play-store-listing.properties")?.use(listing::load)
        return listing.getProperty(packageName)?.trim()?.toLong()
    }
}

/*
 * Probes Google Play services and Play Store presence and reads this package's install source,
 * giving failures readable names. Service checks return a Result holding a GpsError; store checks
 * return bit flags tested with isAvailable.
 */
package com.evriro.taonga.utils

import android.content.Context
import android.content.pm.InstallSourceInfo
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.R
import androidx.annotation.RequiresApi
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import timber.log.Timber

/**
 * Any status other than SUCCESS becomes a GpsError carrying the code's name and whether the user
 * can resolve it.
 */
fun checkGooglePlayServicesAvailable(context: Context): Result<Unit> {
  val googleApi = GoogleApiAvailability.getInstance()

  val error = googleApi
    .isGooglePlayServicesAvailable(context)
    .takeIf { it != ConnectionResult.SUCCESS }
    ?.let { code ->
      GpsError(
        code.asConnectionResultStr(),
        googleApi.isUserResolvableError(code)
      )
    }

  return if (error != null) {
    Result.failure(error)
  } else {
    Result.success(Unit)
  }
}

fun checkGooglePlayStoreAvailable(context: Context): Int {
  return context.run {
    // bit 1: China GMS feature, bit 2: Play Store can be opened
    val flags = if (packageManager.hasSystemFeature("cn.google")) 1 else 0
    // Example: no "cn.google" feature but a resolvable store intent gives 0 or 2 = 2; both
    // together give 3.
    if (createOpenStoreIntent().resolveActivity(packageManager) != null) flags or 2 else flags
  }
}

/**
 * From API 30, all three names come from getInstallSourceInfo; older versions only supply the
 * installer. Any exception yields an InstallerInfo with every field "unknown".
 */
fun Context.getInstallSource(): InstallerInfo =
  runCatching {
    if (SDK_INT >= R) {
      packageManager.getInstallSourceInfo("com.evriro.taonga")
        .asInstallerInfo()
    } else {
      @Suppress("DEPRECATION")
      InstallerInfo(packageManager.getInstallerPackageName("com.evriro.taonga"))
    }
  }.onFailure {
    // Logs only when a Timber tree has been planted.
    if (Timber.treeCount != 0) {
      Timber.e(it, "Unable to get installer info")
    }
  }.getOrElse { InstallerInfo() }

/**
 * Codes not listed fall back to their number, e.g. 99 becomes "ConnectionResult.99".
 */
private fun Int.asConnectionResultStr(): String =
  when (this) {
    ConnectionResult.UNKNOWN -> "UNKNOWN"
    ConnectionResult.SUCCESS -> "SUCCESS"
    ConnectionResult.SERVICE_MISSING -> "SERVICE_MISSING"
    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "SERVICE_VERSION_UPDATE_REQUIRED"
    ConnectionResult.SERVICE_DISABLED -> "SERVICE_DISABLED"
    ConnectionResult.SIGN_IN_REQUIRED -> "SIGN_IN_REQUIRED"
    ConnectionResult.INVALID_ACCOUNT -> "INVALID_ACCOUNT"
    ConnectionResult.RESOLUTION_REQUIRED -> "RESOLUTION_REQUIRED"
    ConnectionResult.NETWORK_ERROR -> "NETWORK_ERROR"
    ConnectionResult.INTERNAL_ERROR -> "INTERNAL_ERROR"
    ConnectionResult.SERVICE_INVALID -> "SERVICE_INVALID"
    ConnectionResult.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
    ConnectionResult.LICENSE_CHECK_FAILED -> "LICENSE_CHECK_FAILED"
    ConnectionResult.CANCELED -> "CANCELED"
    ConnectionResult.TIMEOUT -> "TIMEOUT"
    ConnectionResult.INTERRUPTED -> "INTERRUPTED"
    ConnectionResult.API_UNAVAILABLE -> "API_UNAVAILABLE"
    ConnectionResult.SIGN_IN_FAILED -> "SIGN_IN_FAILED"
    ConnectionResult.SERVICE_UPDATING -> "SERVICE_UPDATING"
    ConnectionResult.SERVICE_MISSING_PERMISSION -> "SERVICE_MISSING_PERMISSION"
    ConnectionResult.RESTRICTED_PROFILE -> "RESTRICTED_PROFILE"
    ConnectionResult.RESOLUTION_ACTIVITY_NOT_FOUND -> "RESOLUTION_ACTIVITY_NOT_FOUND"
    ConnectionResult.API_DISABLED -> "API_DISABLED"
    ConnectionResult.API_DISABLED_FOR_CONNECTION -> "API_DISABLED_FOR_CONNECTION"
    else -> "ConnectionResult.$this"
  }

/**
 * Supplies the parenthesized suffix of a GpsError message.
 */
internal fun Boolean.asResolvableStr(): String {
  return when (this) {
    true -> "resolvable"
    false -> "not resolvable"
  }
}

@RequiresApi(R)
private fun InstallSourceInfo.asInstallerInfo(): InstallerInfo =
  InstallerInfo(
    installingPackageName,
    initiatingPackageName,
    originatingPackageName
  )

/**
 * True for any nonzero store flags from checkGooglePlayStoreAvailable, e.g. 1, 2 or 3; false for
 * 0.
 */
fun Int.isAvailable(): Boolean = this > 0

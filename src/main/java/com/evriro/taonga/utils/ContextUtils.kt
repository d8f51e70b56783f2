/*
 * Context helpers for opening URLs and the store page, restarting or quitting the process,
 * checking permissions and storage paths, and turning activity results into a Flow. openUrl routes
 * every start through tryOpenIntent, so launch errors come back as a Result rather than escaping.
 * restart and quit share one teardown order: stop EmergencyService, finish the task's activities,
 * then exit the process.
 */
package com.evriro.taonga.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.emergency.EmergencyService
import com.evriro.taonga.jni.NativeTrace
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Any exception from startActivity, not just a missing handler, becomes a failed Result.
 */
private fun Context.tryOpenIntent(intent: Intent): Result<Unit> = Result.run {
  runCatching {
    startActivity(intent)
  }
}

fun Context.openUrl(url: String) {
  val intent = Intent(Intent.ACTION_VIEW).apply {
    data = Uri.parse(url)
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
  }

  // Only ActivityNotFoundException earns a second attempt pinned to the Chrome package. Any other
  // error, or a failure of that retry, reaches onFailure.
  tryOpenIntent(intent)
    .let { result ->
      val error = result.exceptionOrNull() ?: return@let result

      if (error is ActivityNotFoundException) {
        NativeTrace.nativeTrace("startActivity failed with ActivityNotFoundException, will try Google Chrome, url: $url")

        intent.setPackage("com.android.chrome")

        return@let tryOpenIntent(intent)
      }

      Result.failure(error)
    }
    .onFailure { e ->
      NativeTrace.nativeTrace("startActivity failed with $e, url: $url")

      NativeTrace.sendWarning("Error opening URL", "Common|Java")

      // Posting to the main looper lets the toast show even when openUrl runs off the main thread.
      Handler(Looper.getMainLooper()).post {
        Toast.makeText(
          /* context = */ this,
          /* text = */ "Error opening URL\n$url",
          /* duration = */ Toast.LENGTH_SHORT
        ).show()
      }
    }
}

/**
 * Returns Nothing because exitProcess ends the process right after the new TaongaActivity start
 * request. The two flags travel to it as intent extras.
 */
fun Context.restart(needStartScreen: Boolean, isActivityRestartSameProcess: Boolean): Nothing {
  stopService(Intent(this, EmergencyService::class.java))

  (this as? Activity)?.finishAffinity()

  startActivity(
    Intent(this, TaongaActivity::class.java).apply {
      putExtra("needStartScreen", needStartScreen)
      putExtra("isActivityRestartSameProcess", isActivityRestartSameProcess)

      // NEW_TASK is needed when this context is not an Activity, such as a service or application
      // context.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
  )

  exitProcess(0)
}

fun Context.quit(): Nothing {
  stopService(Intent(this, EmergencyService::class.java))

  (this as? Activity)?.finishAffinity()

  exitProcess(0)
}

/**
 * Pins the intent to the Play Store package, so it resolves only where that app is installed;
 * checkGooglePlayStoreAvailable relies on this.
 */
fun Context.createOpenStoreIntent(): Intent =
  Intent(Intent.ACTION_VIEW).apply {
    data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
    setPackage("com.android.vending")
  }

fun Context.hasPermission(permission: String): Boolean =
  ActivityCompat.checkSelfPermission(this, permission) ==
    PackageManager.PERMISSION_GRANTED

/**
 * Null when shared external storage is not available.
 */
fun Context.externalStoragePath(): File? = getExternalFilesDir(null)

fun publicStoragePath(): File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

/**
 * Each activity result is pushed into the flow as a triple of request code, result code and data.
 * The listener is removed when the collector stops.
 */
fun TaongaActivity.getActivityResultFlow(): Flow<Triple<Int, Int, Intent?>> = callbackFlow {
  setActivityResultListener { requestCode, resultCode, resultData ->
    trySendBlocking(Triple(requestCode, resultCode, resultData)).onFailure { e -> NativeTrace.nativeTrace(e!!, "Can't push activity result") }
  }

  awaitClose { removeActivityResultListener() }
}

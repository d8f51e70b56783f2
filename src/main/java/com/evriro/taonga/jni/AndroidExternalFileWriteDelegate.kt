/*
 * Asks the media scanner to index the file at the given path, passing no MIME type and no
 * completion callback.
 */
package com.evriro.taonga.jni

import android.media.MediaScannerConnection
import com.evriro.taonga.TaongaActivity

class AndroidExternalFileWriteDelegate(
  private val activity: TaongaActivity,
) : DelegateBase() {
  fun notifyExternalFile(fullPath: String) {
    MediaScannerConnection.scanFile(activity, arrayOf(fullPath), null, null)
  }
}

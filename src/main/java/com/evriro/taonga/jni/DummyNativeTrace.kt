package com.evriro.taonga.jni

import timber.log.Timber

import unnamed.e

/**
 * Fallback NativeTrace.Impl that logs through Timber. Every method except onJavaError does nothing
 * when no Timber tree is planted; onJavaError always passes the error to e.
 */
class DummyNativeTrace : NativeTrace.Impl {
    override fun onJavaError(error: Throwable) {
        e(error)
    }

    override fun sendInfo(msg: String, logId: String?) {
        // The check also skips building the formatted message when nothing would log it.
        if (Timber.treeCount != 0) {
            Timber.i("logId $logId, msg: $msg")
        }
    }

    override fun sendWarning(msg: String, errorType: String) {
        if (Timber.treeCount != 0) {
            Timber.w("$errorType: $msg")
        }
    }

    override fun nativeTrace(msg: String) {
        if (Timber.treeCount != 0) {
            Timber.d(msg)
        }
    }

    override fun nativeTrace(error: Throwable, msg: String?) {
        if (Timber.treeCount != 0) {
            Timber.e(error, msg.orEmpty())
        }
    }
}

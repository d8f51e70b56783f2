/*
 * Forwards uncaught throwables to NativeTrace once Dependencies.jnio reports initialized, and
 * otherwise hands them to the previously installed handler.
 */
package com.evriro.taonga.emergency

import com.evriro.taonga.Dependencies
import com.evriro.taonga.jni.NativeTrace

/**
 * Make sure all uncaught exceptions are sent to the crashlog
 */
class EmergencyExceptionHandler(private val originalHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        if (Dependencies.jnio.isInitialized()) {
            // The original handler is not called on this path.
            NativeTrace.onJavaError(exception)
        } else {
            // If no original handler was given, nothing further happens here.
            originalHandler?.uncaughtException(thread, exception)
        }
    }
}

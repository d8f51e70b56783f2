/*
 * Routes every uncaught coroutine exception in a context holding this element to
 * JnioEntry.onJavaError; the key parameter's type limits it to CoroutineExceptionHandler.Key.
 */
package com.evriro.taonga.jni.generated

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

public class JnioExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val entry: JnioEntry,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    public override fun handleException(context: CoroutineContext, 
        exception: Throwable): Unit = entry.onJavaError(exception)
}

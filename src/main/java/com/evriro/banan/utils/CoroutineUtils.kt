/*
 * Builds supervisor coroutine contexts named after an activity, the app or a given name, and wraps
 * a Deferred with a timeout.
 */
package com.evriro.banan.utils

import android.app.Activity
import android.app.Application
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

fun Activity.getClassName() = componentName?.className ?: "unknown"

fun Activity.activityCoroutineContext() = SupervisorJob() + Dispatchers.Main + CoroutineName(getClassName())

fun Application.appCoroutineContext() = SupervisorJob() + Dispatchers.Main + CoroutineName("App")

/**
 * Makes the new supervisor a child of the parent's Job, so cancelling the parent cancels it; no
 * dispatcher is added.
 */
fun namedCoroutineContext(name: String, parent: CoroutineContext? = null) =
    SupervisorJob(parent?.job) + CoroutineName(name)

/**
 * Applies timeout to the given deferred function so if it completes after [millis] then it would be canceled.
 * @return new deferred object which depends on the given one.
 */
suspend fun <T> Deferred<T>.withTimeout(millis: Long): Deferred<T> = coroutineScope {
    async {
        val timerJob = launch {
            delay(millis)
            // Cancelling the source makes its await below throw, so a timeout surfaces as a
            // CancellationException.
            this@withTimeout.cancel(CancellationException("Timed out waiting for $millis ms"))
        }
        // Stops the timer once the source finishes; otherwise coroutineScope would wait out the
        // full delay.
        this@withTimeout.invokeOnCompletion { timerJob.cancel() }
        this@withTimeout.await()
    }
}

suspend fun <T> Deferred<T>.await(timeoutMillis: Long): T =
    withTimeout(timeoutMillis).await()

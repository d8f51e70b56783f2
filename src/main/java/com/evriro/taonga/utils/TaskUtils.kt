/*
 * Suspends until a Play Services Task finishes and turns its outcome into a Result. With a
 * positive timeout, the wait is bounded.
 */
package com.evriro.taonga.utils

import com.google.android.gms.tasks.Task
import com.evriro.banan.utils.await
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CompletableDeferred

suspend fun <T> Task<T>.await(
    timeoutMillis: Long = 0,
): Result<T?> {
    val result = CompletableDeferred<Result<T?>>()
    addOnSuccessListener { result.complete(Result.success(it)) }
    addOnFailureListener { result.complete(Result.failure(it)) }
    // A cancelled task counts as a success with a null value, not as a failure.
    addOnCanceledListener { result.complete(Result.success(null)) }
    // A timeout of zero or less means the call waits with no limit.
    if (timeoutMillis <= 0) return result.await()
    return result.await(timeoutMillis)
        ?: Result.failure(TimeoutException("Task didn't complete in ${timeoutMillis}ms"))
}

package com.evriro.taonga.jni.generated

/**
 * Runs a queued task synchronously on the calling thread.
 */
internal object LoopRunner : (() -> Unit) -> Unit {
    /**
     * Exceptions thrown by the task propagate to the caller unchanged.
     */
    override fun invoke(task: () -> Unit) = task()
}

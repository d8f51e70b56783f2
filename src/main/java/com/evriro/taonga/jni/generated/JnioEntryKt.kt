package com.evriro.taonga.jni.generated

import java.util.concurrent.ConcurrentLinkedQueue

internal const val LOOP_TIME_MS = 60

/** Drains the queue, passing each polled element to block. */
internal fun <E : Any> ConcurrentLinkedQueue<E>.consume(block: (E) -> Unit) {
    // Elements added while draining are consumed too. On an empty queue, block is never called.
    var item = poll()
    while (item != null) {
        block(item)
        item = poll()
    }
}

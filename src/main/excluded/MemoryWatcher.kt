/*
 * Polls JVM and native heap sizes about once a second and streams them as megabyte figures,
 * emitting only when native heap moves enough.
 */
package com.evriro.banan.device

import android.os.Debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.BufferOverflow
import kotlin.math.abs

/**
 * Each sample is compared with the last emitted one, so runtime heap changes alone never produce a
 * new value.
 */
fun getMemoryStatsFlow(): Flow<MemoryStats> = getTimerFlow().map {
    val rt = Runtime.getRuntime()
    MemoryStats(
        runtimeTotal = rt.totalMemory().toMb(),
        runtimeFree = rt.freeMemory().toMb(),
        runtimeMax = rt.maxMemory().toMb(),
        nativeHeap = Debug.getNativeHeapSize().toMb(),
        nativeHeapFree = Debug.getNativeHeapFreeSize().toMb(),
    )
}.distinctUntilChanged { old, new ->
    // Treat native heap changes below 5 MB as unchanged
    abs(new.nativeHeap - old.nativeHeap) < 5
}

/**
 * The zero-capacity suspending buffer makes the ticker wait for the collector, so slow collection
 * delays ticks instead of queuing them.
 */
private fun getTimerFlow(): Flow<Int> {
    var i = 0
    return generateSequence { i++ }
        .asFlow()
        .onEach { delay(DELAY_MS) }
        .buffer(0, BufferOverflow.SUSPEND)
        .flowOn(Dispatchers.Default)
}

/**
 * Integer division truncates, so 1,572,864 bytes (1.5 MB) becomes 1.
 */
internal fun Long.toMb(): Long = this / (1024 * 1024)

private const val DELAY_MS = 1000L

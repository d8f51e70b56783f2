/*
 * Emits memory snapshots on every 5-second tick or trim-level change, and drops snapshots that
 * barely differ from the last one emitted. updateTrimLevel both triggers a sample and supplies its
 * lastTrimLevel.
 */
package com.evriro.banan.device

import android.content.Context
import kotlin.math.abs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

class MemoryInfoRepo(
    private val context: Context
) {

    /**
     * StateFlow emits its current value at once, so the first snapshot arrives without waiting for
     * a tick.
     */
    private val trimLevel = MutableStateFlow(TRIM_LEVEL_UNKNOWN)

    /**
     * A native heap change from 100 to 104 MB, with the other fields unchanged, is suppressed,
     * while a change to 105 MB is emitted; allocated and free heap sizes are never compared.
     */
    val memoryStatsFlow: Flow<MemoryStats>
        get() = merge(
            getTimerFlow(DELAY_MS),
            trimLevel
        ).map { getMemoryStats(context, trimLevel.value) }
            .distinctUntilChanged { old, new ->
                abs(old.nativeHeapMb - new.nativeHeapMb) < 5 &&
                        abs(old.availableMemoryMb - new.availableMemoryMb) < 5 &&
                        old.currentlyLowMemory == new.currentlyLowMemory &&
                        old.lastTrimLevel == new.lastTrimLevel
            }

    fun updateTrimLevel(level: Int) {
        trimLevel.value = level
    }
}

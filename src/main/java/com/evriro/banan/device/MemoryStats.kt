/*
 * Holds process heap and system memory figures in megabytes, plus the last trim level.
 */
package com.evriro.banan.device

data class MemoryStats(
    val nativeHeapMb: Int,
    val nativeHeapAllocatedMb: Int,
    val nativeHeapFreeMb: Int,
    val availableMemoryMb: Int,
    val currentlyLowMemory: Boolean,
    val lastTrimLevel: Int
)

/*
 * Reads device and process memory figures from ActivityManager and Debug and converts byte counts
 * to whole megabytes. Both readers refill one shared MemoryInfo object, so its contents only stay
 * current until the next read. getTimerFlow supplies ticks for periodic sampling.
 */
package com.evriro.banan.device

import android.app.ActivityManager
import android.content.Context
import android.content.Context.ACTIVITY_SERVICE
import android.os.Build
import android.os.Debug
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

/**
 * Created on first use, then overwritten by every getMemInfo call.
 */
private val memInfo by lazy { ActivityManager.MemoryInfo() }

fun getMemoryInfo(context: Context): DeviceMemoryInfo {
    val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
    val memInfo = am.getMemInfo()
    // On devices below API 34, advertisedMemMb comes out as 0, because the -1 fallback shrinks to
    // a tiny negative fraction of a megabyte and rounds to zero.
    return DeviceMemoryInfo(
        advertisedMemoryMb = memInfo.sdkAwareAdvertisedMem().toMb(),
        totalMemoryMb = memInfo.totalMem.toMb(),
        memoryClassMb = am.memoryClass,
        lowMemoryThresholdMb = memInfo.threshold.toMb(),
        isLowRamDevice = am.isLowRamDevice,
    )
}

/**
 * The native heap sizes cover the whole process, and a null trimLevel is reported as
 * TRIM_LEVEL_UNKNOWN.
 */
fun getMemoryStats(context: Context, trimLevel: Int? = null): MemoryStats {
    val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
    val memInfo = am.getMemInfo()
    return MemoryStats(
        nativeHeapMb = Debug.getNativeHeapSize().toMb(),
        nativeHeapAllocatedMb = Debug.getNativeHeapAllocatedSize().toMb(),
        nativeHeapFreeMb = Debug.getNativeHeapFreeSize().toMb(),
        availableMemoryMb = memInfo.availMem.toMb(),
        currentlyLowMemory = memInfo.lowMemory,
        lastTrimLevel = trimLevel ?: TRIM_LEVEL_UNKNOWN
    )
}

internal fun getTimerFlow(periodMs: Long): Flow<Int> {
    // Produce numbers 0, 1, 2, 3, ..., infinite sequence
    var counter = 0
    // Each getTimerFlow call gets its own counter, so collecting the same Flow a second time
    // continues counting from where the first collection stopped.
    return generateSequence { counter++ }.asFlow()
        // Makes it produce a value every periodMs after the subscriber asks for it
        .onEach { delay(periodMs) }
        // Rendezvous buffer: the next value is only produced once the previous one is taken
        .buffer(0, BufferOverflow.SUSPEND)
        .flowOn(Dispatchers.Default)
}

fun ActivityManager.MemoryInfo.sdkAwareAdvertisedMem(): Long {
    // advertisedMem only exists from API 34, so older releases return -1.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        advertisedMem
    } else {
        -1
    }
}

/**
 * Fills the shared object from this ActivityManager and returns that same instance.
 */
private fun ActivityManager.getMemInfo() = memInfo.also(::getMemoryInfo)

/**
 * Rounds to the nearest megabyte, for example 3,221,225,472 bytes gives 3072.
 */
private fun Long.toMb(): Int = (this / 1024.0f / 1024.0f).roundToInt()

internal const val DELAY_MS = 5 * 1000L

internal const val TRIM_LEVEL_UNKNOWN = -1

/**
 * The latest system figures from [getMemoryInfo]'s shared object: available memory and the
 * low-memory threshold, in whole megabytes.
 */
fun DeviceMemoryInfo.availMemMb(): Int = memInfo.availMem.toMb()

fun DeviceMemoryInfo.memThresholdMb(): Int = lowMemoryThresholdMb

/*
 * Holds a device's graphics and memory snapshot as Jackson reads it. JSON properties with no
 * matching field are ignored instead of failing.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeviceInfo(
    val deviceMarketName: String,
    val gpuName: String,
    val wgpuBackend: String,
    val glVersion : String,
    val vulkanVersion: String,
    val metalVersion: String,
    val availableMemoryMb: Int,
    val nativeHeapMb: Int,
    val nativeHeapAllocatedMb: Int,
    val nativeHeapFreeMb: Int,
    val lastTrimLevel: Int,
    val currentlyLowMemory: Boolean
)

/*
 * Memory figures in megabytes, plus the low-RAM flag, as reported in the device-info JSON.
 */
package com.evriro.banan.device

data class DeviceMemoryInfo(
    val advertisedMemoryMb: Int,
    val totalMemoryMb: Int,
    val memoryClassMb: Int,
    val lowMemoryThresholdMb: Int,
    val isLowRamDevice: Boolean,
)

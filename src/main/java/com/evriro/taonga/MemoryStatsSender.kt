/*
 * Turns each memory-stats value into a string with the shared mapper and hands it to the native
 * bridge; a serialization failure is only traced and skips that value, so collection continues.
 */
package com.evriro.taonga

import com.evriro.banan.device.MemoryStats
import com.evriro.taonga.Dependencies.jnio
import com.evriro.taonga.Dependencies.jsonMapper
import com.evriro.taonga.jni.NativeTrace.Api.nativeTrace
import kotlinx.coroutines.flow.FlowCollector

internal object MemoryStatsSender : FlowCollector<MemoryStats> {

    override suspend fun emit(value: MemoryStats) {
        jsonMapper.runCatching {
            writeValueAsString(value)
        }.onSuccess {
            jnio.handleMemoryStats(it)
        }.onFailure { exc ->
            nativeTrace(exc, "Error serializing memory stats")
        }
    }
}

/*
 * Stores crash metadata and auxiliary data under a shared crash id, read back separately as
 * Deferred values or together through the suspending awaitCombinedInfo.
 */
package com.evriro.taonga

import com.evriro.taonga.emergency.CrashAuxData
import com.evriro.taonga.emergency.CrashMetadata
import kotlinx.coroutines.Deferred

interface CrashInfoRepo {
    data class CombinedInfo(val meta: CrashMetadata, val auxData: CrashAuxData)

    fun saveCrashMeta(id: String, metadata: CrashMetadata)

    fun saveCrashAuxData(id: String, auxData: CrashAuxData)

    suspend fun awaitCombinedInfo(id: String): CombinedInfo

    fun getCrashMeta(id: String): Deferred<CrashMetadata>

    fun getCrashAuxData(id: String): Deferred<CrashAuxData>
}

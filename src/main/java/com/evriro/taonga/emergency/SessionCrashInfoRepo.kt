/*
 * Keeps each crash's metadata and aux data for this process, by crash id. Readers get a Deferred
 * that completes once the data is saved, so a screen can ask before the service has parsed it.
 */
package com.evriro.taonga.emergency

import com.evriro.taonga.CrashInfoRepo
import kotlinx.coroutines.Deferred

class SessionCrashInfoRepo : CrashInfoRepo {
    private val metas = LazyStorage<CrashMetadata>()
    private val auxData = LazyStorage<CrashAuxData>()

    override fun saveCrashMeta(id: String, metadata: CrashMetadata) = metas.save(id, metadata)

    override fun saveCrashAuxData(id: String, auxData: CrashAuxData) = this.auxData.save(id, auxData)

    override suspend fun awaitCombinedInfo(id: String) =
        CrashInfoRepo.CombinedInfo(getCrashMeta(id).await(), getCrashAuxData(id).await())

    override fun getCrashMeta(id: String): Deferred<CrashMetadata> = metas.get(id)

    override fun getCrashAuxData(id: String): Deferred<CrashAuxData> = auxData.get(id)
}

/**
 * The id is appended as the last path segment without URL encoding.
 */
fun getCrashlogLink(id: String) = "https://studio.example/crashlog/logByUID/$id"

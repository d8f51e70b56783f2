/*
 * Lists, hides and deletes crash log directories under one root, taking every field from the
 * directory name split on underscores: id, level, date, an optional NoSend flag and an optional
 * Removed suffix. asEntry accepts a directory only if its name parses, it is not marked removed, a
 * meta file exists and no lock file exists. Every public query goes through asEntry or
 * parseDirName.
 */
package com.evriro.taonga.emergency

import com.evriro.taonga.jni.NativeTrace
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CrashlogStorage(dir: String) {
    private val root = File(dir)

    /**
     * Directories that fail asEntry are skipped silently. A missing root gives an empty sequence.
     * Entries come out newest first by millisecond date.
     */
    fun getAllCrashlogs() = (root.list() ?: arrayOf())
        .asSequence()
        .mapNotNull { asEntry(it) }
        .sortedByDescending { it.date }

    fun removeBrokenCrashlogs(maxDate: Double) {
        val entries = root.list() ?: arrayOf()
        for (entry in entries) {
            val parsedDirName = parseDirName(entry)
            val readCrashlog = asEntry(entry)
            // Broken means the name parses but asEntry rejects it, which also covers directories
            // already renamed with the Removed suffix.
            if (parsedDirName != null && readCrashlog == null) {
                NativeTrace.nativeTrace("broken crashlog entry found ${parsedDirName.dirName}")
                // maxDate is compared with the millisecond date, so only broken entries older than
                // it are deleted; newer ones are only traced.
                if (parsedDirName.date < maxDate) {
                    NativeTrace.nativeTrace("Removing broken crashlog entry ${parsedDirName.dirName}")
                    root.resolve(entry).deleteRecursively()
                }
            }
        }
    }

    fun removeCrashlog(entry: CrashlogEntry, coroutineScope: CoroutineScope){
        NativeTrace.nativeTrace("Removing crashlog entry ${entry.dirName}")
        // The rename comes first so that parseDirName marks the directory as removed, and listings
        // and getCrashlog drop it before the launched task runs.
        val newName = root.resolve("${entry.dirName}_$REMOVED_SUFFIX")
        root.resolve(entry.dirName).renameTo(newName)
        coroutineScope.launch { removeCrashlogTask(newName) }
    }

    /**
     * Returns null for names that fail to parse or carry the Removed suffix. The meta and lock
     * files are not checked.
     */
    fun getCrashLevelAndId(dirName: String) = parseDirName(dirName)?.takeIf { !it.isRemoved }?.let {
        it.level to it.crashId
    }

    suspend fun getCrashlog(id: String) = withContext(Dispatchers.IO) {
        val parsedDirName = parseDirName(id)
        if (parsedDirName != null && parsedDirName.isRemoved) {
            return@withContext null
        }

        // Tries five times, with a 150 ms delay after each miss, about 750 ms in all. A directory
        // whose lock or meta file is still changing can become readable in that time.
        for (i in 1..5) {
            asEntry(id)?.let { return@withContext it }
            delay(150)
        }

        return@withContext null
    }

    private fun asEntry(dirName: String): CrashlogEntry? {
        val parsedDirName = parseDirName(dirName)
        val meta = getMetaFile(dirName)
        val lock = getLockFile(dirName)
        if (parsedDirName == null || parsedDirName.isRemoved || !meta.exists() || lock.exists()) {
            return null
        }
        return CrashlogEntry(
            dirName,
            parsedDirName.crashId,
            parsedDirName.level,
            parsedDirName.date,
            parsedDirName.isSend,
            meta
        )
    }

    private fun parseDirName(dirName: String): ParsedDirName? {
        val metaParts = dirName.split("_")
        val crashId = metaParts.getOrNull(0)
        val level = metaParts.getOrNull(1)?.toIntOrNull()
        val date = metaParts.getOrNull(2)?.toLongOrNull()?.let {
            // For example, 1700000000 is below the threshold and becomes 1700000000000.
            if (it < 100000000000)// when the date is in seconds, not milliseconds
                it * 1000
            else
                it
        }
        // Elvis binds tighter than !=, so a missing fourth part counts as sent; only an exact
        // NoSend clears it.
        val isSend = metaParts.getOrNull(3) ?: "" != "NoSend"
        // last() looks only at the final part, so the Removed suffix is found whatever parts come
        // before it.
        val removed = metaParts.last() == REMOVED_SUFFIX
        if (crashId == null || level == null || date == null) {
            return null
        }

        return ParsedDirName(dirName, crashId, level, date, isSend, removed)
    }

    private fun getMetaFile(dateId: String) = root.resolve("$dateId/$META_NAME")
    private fun getLockFile(dateId: String) = root.resolve("$dateId/$LOCK_NAME")
}

private const val META_NAME = "meta"
private const val LOCK_NAME = "lock"
/**
 * Added as the last "_" segment, where parseDirName checks for it.
 */
private const val REMOVED_SUFFIX = "Removed"

/**
 * Deletes a crashlog directory already renamed with the Removed suffix, off the main thread.
 */
internal suspend fun removeCrashlogTask(dir: File) = withContext(Dispatchers.IO) {
    dir.deleteRecursively()
}

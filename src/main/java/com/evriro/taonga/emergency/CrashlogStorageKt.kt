package com.evriro.taonga.emergency

private const val META_NAME = "meta"
private const val LOCK_NAME = "lock"
/**
 * Added as the last "_" segment, where parseDirName checks for it.
 */
private const val REMOVED_SUFFIX = "Removed"

/**
 * Deletes a crashlog directory already renamed with the Removed suffix, off the main thread.
 */
internal suspend fun removeCrashlogTask(dir: java.io.File) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
    dir.deleteRecursively()
}

package com.evriro.taonga.emergency

private const val META_NAME = "meta"
private const val LOCK_NAME = "lock"
/**
 * Added as the last "_" segment, where parseDirName checks for it.
 */
private const val REMOVED_SUFFIX = "Removed"

/*
 * Carries a directory name with its crash id, level, date, and sent and removed flags.
 */
package com.evriro.taonga.emergency

data class ParsedDirName(val dirName: String, val crashId: String, val level: Int, val date: Long, val isSend: Boolean, val isRemoved: Boolean)

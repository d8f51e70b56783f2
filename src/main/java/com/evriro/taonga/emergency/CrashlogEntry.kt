/*
 * Plain record of one readable crash log directory, with its name-derived fields.
 */
package com.evriro.taonga.emergency

import java.io.File

data class CrashlogEntry(
    val dirName: String,
    val crashId: String,
    val level: Int,
    val date: Long,
    val isSend: Boolean,
    val metaFile: File
)

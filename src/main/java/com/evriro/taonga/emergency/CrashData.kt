/*
 * Bundles crash metadata and auxiliary data with optional details of a log session, any of which
 * may be absent.
 */
package com.evriro.taonga.emergency

data class CrashData(
    val meta: CrashMetadata,
    val aux: CrashAuxData,
    val logSessionName: String?,
    val logNumber: Int?,
    val logInitState: String?,
    val logDir: String?,
    val logFlushResult: String?,
    val logTail: String?,
)

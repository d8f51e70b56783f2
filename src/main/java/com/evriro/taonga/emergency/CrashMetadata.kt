/*
 * Describes one crash report for a device and session, with its message, level, time, tags and
 * full details.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.util.HashMap

/**
 * Unknown properties are ignored on read, and null properties such as info are omitted when
 * written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class CrashMetadata(
    val device_id: String,
    val info: HashMap<String, Any?>?,
    val session_token: String,
    val message: String,
    val details: CrashInfo,
    val level: Int,
    val error_time: String,
    val tags: String
)

/*
 * Holds the API version, error and client details of a crash report, with optional device details.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Jackson skips unknown JSON properties here instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CrashInfo(
    val apiVersion: String,
    val error: ErrorInfo,
    val client: ClientInfo,
    val device: DeviceInfo?
)

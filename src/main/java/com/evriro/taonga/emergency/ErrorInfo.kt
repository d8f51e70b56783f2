/*
 * Holds one crash's error type, position, message, time and secondary flag; JSON reading skips
 * unknown fields.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ErrorInfo(
    val type: String,
    val position: String,
    val message: String,
    val time: String,
    val isSecondary: Boolean,
)

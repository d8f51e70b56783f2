/*
 * Crash title, description and support text bound by Jackson, ignoring unknown fields.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class CrashAuxData(
    val title : String,
    val descr : String,
    val supportInfo : String
)

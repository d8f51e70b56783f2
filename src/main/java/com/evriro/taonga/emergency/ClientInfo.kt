/*
 * Describes the client with plain strings bound by Jackson; JSON fields not declared here are
 * skipped rather than failing.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ClientInfo(
    val platformId : String,
    val supportId : String,
    val gameBuild : String,
    val buildType : String,
    val deploy : String,
    val region : String,
    val appState : String,
)

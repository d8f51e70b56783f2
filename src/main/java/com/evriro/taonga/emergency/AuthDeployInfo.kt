/*
 * Deploy version and client version bound by Jackson; unknown JSON fields are ignored.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AuthDeployInfo(
    val deploy_version : Int,
    val client_version : String
)

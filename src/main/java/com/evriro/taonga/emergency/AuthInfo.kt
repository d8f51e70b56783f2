/*
 * Session token plus connection details, bound by Jackson from JSON.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AuthInfo(
    val sessionToken : String,
    val connectInfo : ConnectInfo
)

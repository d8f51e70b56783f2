/*
 * Connection details bound by Jackson, nesting the current deploy and an optional update deploy;
 * unknown JSON fields are ignored.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConnectInfo (
    val current_deploy : AuthDeployInfo,
    val update_deploy : AuthDeployInfo? ,
    val player_id : String,
    val platform_type : String,
    val platform_id : String,
    val support_id : String ,
    val client_cheat : Boolean ,
    val region : String
)

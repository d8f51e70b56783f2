/*
 * Maps push payload JSON to its optional userdata string map, skipping unknown fields.
 */
package com.evriro.taonga.notifications

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.HashMap

@JsonIgnoreProperties(ignoreUnknown = true)
data class PwNotificationData(val userdata: HashMap<String, String>?)

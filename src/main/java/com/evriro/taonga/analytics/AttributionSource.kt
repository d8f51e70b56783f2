/*
 * Attribution values from AppsFlyer conversion data; any field may be null.
 */
package com.evriro.taonga.analytics

data class AttributionSource(
    val mediaSource: String?,
    val channel: String?,
    val campaign: String?
)

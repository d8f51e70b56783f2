/*
 * Pairs the user's Usercentrics location with a geolocation ruleset that may be absent.
 */
package com.evriro.taonga.privacy

import com.usercentrics.sdk.GeolocationRuleset
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

data class GeoSettings(
    val geoRuleset: GeolocationRuleset?,
    val location: UsercentricsLocation
)

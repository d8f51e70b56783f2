package com.evriro.taonga.privacy

import com.usercentrics.sdk.UsercentricsSDK
import com.evriro.taonga.jni.NativeTrace

/** Composite type for wrapping usercentrics SDK and geo-location data */
internal data class UcxDao(val sdk: UsercentricsSDK, val geo: GeoSettings) {
   /**
    * Init runs on every construction, including copy(), so each instance logs its geo data.
    */
   init {
      NativeTrace.nativeTrace("Usercentrics location and ruleset - ${geo.location} ${geo.geoRuleset}")
   }
}

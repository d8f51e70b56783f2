/* Part of the Usercentrics replacement (see com.usercentrics.sdk.Usercentrics). */
package com.usercentrics.sdk.v2.location.data

data class UsercentricsLocation(val countryCode: String, val regionCode: String)

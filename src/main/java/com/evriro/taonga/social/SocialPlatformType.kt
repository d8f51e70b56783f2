package com.evriro.taonga.social

import androidx.annotation.StringDef

/**
 * Source retention, so only lint checks these string values; nothing remains at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(SocialPlatformType.Facebook, SocialPlatformType.GooglePlay)
internal annotation class SocialPlatformType {
    companion object {
        internal const val Facebook = "facebook"
        internal const val GooglePlay = "googleplay"
    }
}

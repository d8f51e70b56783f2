package com.evriro.taonga.privacy

import android.content.Context
import com.evriro.taonga.PrivacyProvider

/**
 * Usercentrics based implementation of the [PrivacyProvider].
 * @param context used to initialize the usercentrics SDK
 */
class UsercentricsPrivacyProvider(private val context: Context) : PrivacyProvider {
   /**
    * Each call builds a new PrivacyDept, but all share one deferred Usercentrics setup.
    */
   override fun privacy(): PrivacyDept {
      return PrivacyDept(getUsercentricsCmp(context))
   }
}

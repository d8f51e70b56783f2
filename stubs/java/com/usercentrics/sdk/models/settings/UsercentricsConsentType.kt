/* Part of the Usercentrics replacement (see com.usercentrics.sdk.Usercentrics). */
package com.usercentrics.sdk.models.settings

enum class UsercentricsConsentType { EXPLICIT, IMPLICIT }

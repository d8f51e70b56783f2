/* Part of the Usercentrics replacement (see com.usercentrics.sdk.Usercentrics). */
package com.usercentrics.sdk.models.common

enum class UsercentricsLoggerLevel { NONE, ERROR, WARNING, DEBUG }

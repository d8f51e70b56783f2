/*
 * Throwable whose message falls back to a fixed default when the message is omitted or null.
 */
package com.evriro.taonga.privacy

class PrivacyDeniedException(msg: String? = null) :
    Throwable(msg ?: "Denied by privacy options")

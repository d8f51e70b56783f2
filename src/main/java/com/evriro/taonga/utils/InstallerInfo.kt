/*
 * Holds installer, initiator and origin package names, substituting "unknown" for null, and prints
 * them as a JSON-like string.
 */
package com.evriro.taonga.utils

class InstallerInfo internal constructor(
  installer: String? = null,
  initiator: String? = null,
  origin: String? = null
) {
  val installer = installer ?: "unknown"
  val initiator = initiator ?: "unknown"
  val origin = origin ?: "unknown"

  override fun toString(): String {
    return "{ installer: \"${installer}\", initiator: \"${initiator}\", origin: \"${origin}\" }"
  }
}

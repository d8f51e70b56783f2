/*
 * Throwable for a Play services failure, with a message such as "SERVICE_MISSING(not resolvable)".
 */
package com.evriro.taonga.utils

data class GpsError internal constructor(
  val connectionResult: String,
  val isResolvable: Boolean
) : Throwable(
  message = "$connectionResult(${isResolvable.asResolvableStr()})"
)

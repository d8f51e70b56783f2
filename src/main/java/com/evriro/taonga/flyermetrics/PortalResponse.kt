/*
 * Portal reply parsed by sendEvent; null or empty errors means success.
 */
package com.evriro.taonga.flyermetrics

data class PortalResponse(val data: Any?, val errors: List<PortalError>?)

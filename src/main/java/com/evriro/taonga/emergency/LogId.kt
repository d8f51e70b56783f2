/*
 * Produces a random UUID string for use as a log identifier.
 */
package com.evriro.taonga.emergency

import java.util.UUID

fun generateLogId(): String = UUID.randomUUID().toString()

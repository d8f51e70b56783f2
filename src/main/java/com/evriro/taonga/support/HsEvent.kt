package com.evriro.taonga.support

/**
 * An event name with an optional payload; data may be null.
 */
data class HsEvent(val name: String, val data: Map<String, Any>?)

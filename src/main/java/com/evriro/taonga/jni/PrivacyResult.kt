/*
 * Pairs a possibly absent value with an optional error string, visible only within this file.
 */
package com.evriro.taonga.jni

internal data class PrivacyResult<T>(val data: T?, val error: String?)

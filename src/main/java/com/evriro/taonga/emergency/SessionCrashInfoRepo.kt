/*
 * Builds the crash log link by appending the id as the uid query parameter, inserted as-is without
 * URL encoding.
 */
package com.evriro.taonga.emergency

fun getCrashlogLink(id: String) = "https://crashreports.example/crashlog/log?uid=$id"

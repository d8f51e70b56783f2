package com.evriro.taonga.emergency

/**
 * The id is appended as the last path segment without URL encoding.
 */
fun getCrashlogLink(id: String) = "https://studio.example/crashlog/logByUID/$id"

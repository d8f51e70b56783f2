package com.evriro.taonga.utils

/**
 * Says which activity type is the host. Unknown covers any other Activity.
 */
enum class EntryPoint {
    Main, Support, Alert, Unknown
}

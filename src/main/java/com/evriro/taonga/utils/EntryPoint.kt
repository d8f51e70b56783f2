/*
 * Maps an activity's concrete type to one of the app's entry points; any other activity maps to
 * Unknown.
 */
package com.evriro.taonga.utils

import android.app.Activity
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.alert.AlertActivity
import com.evriro.taonga.support.SupportActivity

enum class EntryPoint {
    Main, Support, Alert, Unknown
}

/**
 * The first matching is-check wins, so a subclass of TaongaActivity reports Main.
 */
val Activity.entryPoint: EntryPoint
    get() = when (this) {
        is TaongaActivity -> EntryPoint.Main
        is SupportActivity -> EntryPoint.Support
        is AlertActivity -> EntryPoint.Alert
        else -> EntryPoint.Unknown
    }

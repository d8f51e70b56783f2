@file:JvmName("EntryPointKt")

package com.evriro.taonga.utils

import android.app.Activity
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.alert.AlertActivity
import com.evriro.taonga.support.SupportActivity

/**
 * The first matching branch wins, so a subclass of TaongaActivity reports Main.
 */
val Activity.entryPoint: EntryPoint
    get() = when (this) {
        is TaongaActivity -> EntryPoint.Main
        is SupportActivity -> EntryPoint.Support
        is AlertActivity -> EntryPoint.Alert
        else -> EntryPoint.Unknown
    }

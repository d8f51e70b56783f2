/*
 * Reads and writes the debugFbToken value through the Prefs debug store; a null token is passed to
 * Prefs unchanged.
 */
package com.evriro.taonga.utils

import android.content.Context

private const val DEBUG_FB_TOKEN_NAME = "debugFbToken"

fun debugGetFbToken(context: Context): String? = Prefs.getDebug(context, DEBUG_FB_TOKEN_NAME)

fun debugSetFbToken(context: Context, token: String?) {
    Prefs.saveDebug(context, DEBUG_FB_TOKEN_NAME, token)
}

@file:JvmName("NativeTraceKt")

package com.evriro.taonga.jni

/**
 * "boom" gives "boom\nError: <message>\n<stack trace>"; a null receiver drops the first line.
 */
internal fun String?.getMsgWithError(e: Throwable): String {
    val errorMsg = this?.let { "$it\n" }.orEmpty()
    return errorMsg + "Error: ${e.message}\n" + e.stackTraceToString()
}

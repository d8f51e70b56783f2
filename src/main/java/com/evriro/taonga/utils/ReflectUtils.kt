/*
 * Reads values that are not public through reflection: the process name from an Application, the
 * device density from DisplayMetrics, and a Facebook AccessToken as JSON text. Each function wraps
 * its work in runCatching, so any lookup or cast failure is logged and turned into null instead of
 * thrown.
 */
package com.evriro.taonga.utils

import android.app.Application
import android.util.DisplayMetrics
import com.facebook.AccessToken
import com.evriro.taonga.jni.NativeTrace
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.reflect.full.staticProperties
import org.json.JSONObject
import unnamed.e

fun getProcessNameWithReflection(app: Application): String? = runCatching {
    val mLoadedApk = app.javaClass.getField("mLoadedApk")
    mLoadedApk.isAccessible = true
    val mLoadedApkVal = mLoadedApk[app]
    // getDeclaredField and getDeclaredMethod see only members declared on that exact runtime
    // class, not inherited ones.
    val mActivityThread: Field = mLoadedApkVal.javaClass.getDeclaredField("mActivityThread")
    mActivityThread.isAccessible = true
    val mActivityThreadVal = mActivityThread[mLoadedApkVal]
    val getProcessName: Method =
        mActivityThreadVal.javaClass.getDeclaredMethod("getProcessName")
    getProcessName.invoke(mActivityThreadVal) as String
}.onFailure {
    NativeTrace.nativeTrace(it, "Unable to get process name")
}.getOrNull()

@Suppress("UNCHECKED_CAST")
fun getStableDpiWithReflection() = runCatching {
    // If no property matches, casting the resulting null to Int throws, so this case also logs and
    // returns null.
    DisplayMetrics::class.staticProperties.find { it.name == "DENSITY_DEVICE" }?.get() as Int
}.onFailure {
    e(it) { "Error getting real device dpi" }
}.getOrNull()

fun fbAccessTokenToJsonWithReflection(accessToken: AccessToken) = runCatching {
    accessToken.javaClass.getDeclaredMethod("toJSONObject").run {
        isAccessible = true
        invoke(accessToken) as JSONObject
    }.toString()
}.onFailure {
    e(it) { "Error writing access token to Json" }
}.getOrNull()

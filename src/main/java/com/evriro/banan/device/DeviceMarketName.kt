/*
 * Looks up a marketing name for the device by mapping the manufacturer to a vendor-specific system
 * property and reading it with getprop. Manufacturers outside the list return null without
 * starting a process.
 */
package com.evriro.banan.device

import android.os.Build
import com.evriro.taonga.jni.NativeTrace
import java.io.BufferedReader
import java.io.InputStreamReader

fun getDeviceMarketName(): String? {
    val propKey = getPropKey(Build.MANUFACTURER)
    return if (propKey != null) {
        getFromProps(propKey)
    } else {
        null
    }
}

private fun getPropKey(manufacturer: String): String? {
    // Compared in upper case, so "samsung" and "Samsung" match alike.
    return when (manufacturer.uppercase()) {
        "SAMSUNG" -> "ro.product.device"

        "XIAOMI" -> "ro.product.marketname"

        "LGE" -> "ro.lge.petname"
        "TCL" -> "ro.product.publicname"

        "VIVO" -> "ro.vivo.product.release.name"

        "HUAWEI" -> "ro.config.marketing_name"
        else -> null
    }
}

private fun getFromProps(key: String): String? {
    var deviceName: String? = null
    // Reads only the first line of getprop's output; any failure is passed to NativeTrace and the
    // result stays null.
    try {
        val process =
            Runtime.getRuntime().exec("getprop $key")
        val reader =
            BufferedReader(InputStreamReader(process.inputStream))
        deviceName = reader.readLine()
        reader.close()
        process.waitFor()
    } catch (e: Throwable) {
        NativeTrace.nativeTrace(e, "Error reading from props")
    }

    return deviceName
}

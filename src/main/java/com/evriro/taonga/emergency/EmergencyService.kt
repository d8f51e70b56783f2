/*
 * Turns crash meta files into typed crash data and parses server responses, with Jackson doing the
 * JSON work. parseCrashData splits a meta file into key and value lines and unescapes the values.
 * It decodes the JSON-valued keys into maps or AuthInfo, then builds the error, client, device and
 * metadata records from them. Missing keys fall back to empty strings, -1 or fixed defaults. Both
 * parsers log any failure and return null instead of throwing.
 */
package com.evriro.taonga.emergency

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import timber.log.Timber

const val CRASHLOG_DIR_NAME = "crashlog"
const val LOG_DIR_NAME = "log"
const val LOG_MAX_LEN = 10000000L
const val CRASH_LEVEL_FATAL = 100
/**
 * Seven days in seconds: 24 * 60 * 60 * 7 = 604800.
 */
private const val CRASH_LIFE_TIME_SEC = 24 * 60 * 60 * 7 // max crash lifetime in local storage
private const val MAX_CRASHES_TO_SEND = 3 // max reports to send

const val IPC_CRASHLOG_ID = "crashlog_id"
const val IPC_CRASHLOG_SUPPORT_INFO = "crashlog_support_info"
const val IPC_CRASHLOG_URL = "crashlog_url"
const val IPC_CRASH_MESSAGE = "crash_message"
const val MSG_GET_CRASHLOG_SUPPORT_INFO = 1

/**
 * Drops each single backslash and keeps the character after it, except that an escaped n becomes a
 * newline. For example, a\nb gives a, line break, b, and two backslashes give one; a lone trailing
 * backslash is dropped, and an escaped t stays a plain t.
 */
private fun String.unescape(): String {
    val result = StringBuilder()
    var escapeCounter = 0
    for (nextChar in this) {
        if (escapeCounter == 0 && nextChar == '\\') {
            escapeCounter++
        } else {
            when {
                escapeCounter != 0 && nextChar == 'n' -> result.append('\n')
                else -> result.append(nextChar)
            }
            escapeCounter = 0
        }
    }
    return result.toString();
}

internal fun ObjectMapper.parseCrashData(entry: CrashlogEntry): CrashData? {
    // The TypeReference makes readValue return a mutable string-keyed map, which the apply block
    // below writes into.
    val type = object : TypeReference<HashMap<String, Any>>() {}
    // Lines pair up as key then value. An odd last line, such as the empty string after a trailing
    // newline, forms a one-element chunk and is dropped. A repeated key keeps its last value.
    return try {
        // meta file holds alternating key and value lines
        val map = entry.metaFile.readText()
            .split("\n")
            .chunked(2)
            .filter { it.size == 2 }
            .associate { it[0] to it[1].unescape() }
        // These three values are JSON text; a missing key leaves the result null, while malformed
        // JSON throws and sends the whole parse to the catch.
        val authInfo = map["authInfo"]?.let {
            readValue(it, AuthInfo::class.java)
        }
        val deviceInfo: HashMap<String, Any>? = map["deviceInfo"]?.let {
            readValue(it, type)
        }
        val memoryStats: HashMap<String, Any>? = map["memoryStats"]?.let {
            readValue(it, type)
        }
        // errorMessage and crashMessage fall back on each other in opposite orders, so this record
        // prefers errorMessage and the metadata prefers crashMessage. isSecondary is true only for
        // the text true in any case.
        val errorInfo = ErrorInfo(
            type = map["errorType"] ?: "",
            position = map["errorPosition"] ?: "",
            message = map["errorMessage"] ?: map["crashMessage"] ?: "",
            time = map["errorTime"] ?: "",
            isSecondary = map["isSecondary"].toBoolean()
        )
        val clientInfo = ClientInfo(
            id = authInfo?.connectInfo?.platform_id ?: "",
            support_id = authInfo?.connectInfo?.support_id ?: "",
            gameVersion = map["versionName"] ?: "",
            gameBuild = map["buildType"] ?: "",
            deploy = authInfo?.connectInfo?.current_deploy?.deploy_version?.toString() ?: "",
            region = authInfo?.connectInfo?.region ?: "",
            appState = map["appState"] ?: "",
        )
        // Numbers go through toString then toIntOrNull, so 512 or "512" give 512, while 512.5 or a
        // missing key give -1.
        val deviceData = DeviceInfo(
            name = deviceInfo?.get("device_market_name")?.toString() ?: "",
            gpu = deviceInfo?.get("gpu_name")?.toString() ?: "",
            backend = deviceInfo?.get("wgpu_backend")?.toString() ?: "",
            glVersion = deviceInfo?.get("gl_version")?.toString() ?: "",
            vulkanVersion = deviceInfo?.get("vulkan_version")?.toString() ?: "",
            metalVersion = deviceInfo?.get("metal_version")?.toString() ?: "",
            memoryFreeMb = memoryStats?.get("availableMemoryMb")?.toString()?.toIntOrNull()
                ?: -1,
            nativeHeapMb = memoryStats?.get("nativeHeapMb")?.toString()?.toIntOrNull()
                ?: -1,
            nativeHeapAllocatedMb = memoryStats?.get("nativeHeapAllocatedMb")?.toString()
                ?.toIntOrNull() ?: -1,
            nativeHeapFreeMb = memoryStats?.get("nativeHeapFreeMb")?.toString()?.toIntOrNull()
                ?: -1,
            lastTrimLevel = memoryStats?.get("lastTrimLevel")?.toString()?.toIntOrNull()
                ?: -1,
            currentlyLowMemory = memoryStats?.get("currentlyLowMemory")?.toString().toBoolean(),
        )
        val crashInfo = CrashInfo(
            api = map["apiVersion"] ?: "",
            error = errorInfo,
            client = clientInfo,
            device = deviceData
        ).apply {
            // This must run after clientInfo is built. It writes into the same deviceInfo map that
            // crashMeta holds below. A non-numeric deploy, including the empty default, becomes 0.
            deviceInfo?.let {
                it["client_version"] = client.gameBuild
                it["deploy_version"] = client.deploy.toIntOrNull() ?: 0
            }
        }
        // Unlike most fields, deviceId defaults to unknown and tags to error; level comes from the
        // entry, not from the file.
        val crashMeta = CrashMetadata(
            deviceId = map["deviceId"] ?: "unknown",
            deviceInfo = deviceInfo,
            sessionToken = authInfo?.sessionToken ?: "",
            crashMessage = map["crashMessage"] ?: map["errorMessage"] ?: "",
            info = crashInfo,
            level = entry.level,
            time = map["errorTime"] ?: "",
            tags = map["errorTags"] ?: "error",
        )
        // A missing supportInfo becomes the text of an empty JSON object.
        val supportInfo = CrashAuxData(
            alertTitle = map["alertTitle"] ?: "",
            alertDescr = map["alertDescr"] ?: "",
            suppotInfo = map["supportInfo"] ?: "{}",
        )
        // A logNumber that is not an integer becomes null rather than failing the parse.
        CrashData(
            meta = crashMeta,
            supportInfo = supportInfo,
            logSessionName = map["logSessionName"],
            logNumberRaw = map["logNumber"]?.toIntOrNull(),
            logInitState = map["logInitState"],
            logDir = map["logDir"],
            logFlushResult = map["logFlushResult"],
            logTail = map["logTail"],
        )
    } catch (e: Throwable) {
        // Catching Throwable means read errors, bad JSON and any other failure all end here as
        // null.
        Timber.e(e, "Unable to parse meta file")
        null
    }
}

/**
 * Returns null for any text Jackson cannot map onto CrashlogApi.Response, logging the raw text
 * with the error.
 */
internal fun ObjectMapper.parseResponse(response: String): CrashlogApi.Response? = try {
    readValue(response, CrashlogApi.Response::class.java)
} catch (e: Throwable) {
    Timber.e(e, "Unable to parse response $response")
    null
}

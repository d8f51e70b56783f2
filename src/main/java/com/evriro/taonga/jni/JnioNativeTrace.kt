/*
 * Adapts NativeTrace.Impl calls onto JnioEntry. A Java error is reported through handleJavaError
 * with three parts: a type-and-message string, its top stack frame, and the whole stack serialized
 * as JSON. Trace, info and warning calls are forwarded with a location string from withPos.
 */
package com.evriro.taonga.jni

import com.fasterxml.jackson.databind.ObjectMapper
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.utils.withPos

internal class JnioNativeTrace(
    private val jnio: JnioEntry,
    private val jsonMapper: ObjectMapper
) : NativeTrace.Impl {
    override fun onJavaError(error: Throwable) {
        // If Jackson cannot serialize the frames, an empty JSON array is sent so the report still
        // goes out.
        val serializedStack = try {
            jsonMapper.writeValueAsString(error.stackTrace)
        } catch (e: Throwable) {
            "[]"
        }
        // Empty when the throwable carries no frames.
        val location = error.stackTrace.getOrNull(0)?.toString().orEmpty()
        val errorMessage = "${error::class.java.simpleName}: ${error.message}"
        jnio.handleJavaError(
            msg = errorMessage,
            pos = location,
            stackTrace = serializedStack
        )
    }

    override fun nativeTrace(msg: String) {
        val where = "".withPos(3)
        jnio.nativeTrace(msg, where)
    }

    override fun nativeTrace(error: Throwable, msg: String?) {
        val where = "".withPos(3)
        jnio.nativeTrace(msg.getMsgWithError(error), where)
    }

    override fun sendInfo(msg: String, logId: String?) {
        val where = "".withPos(3)
        jnio.sendLog(400, msg, "Common|Info", where, logId)
    }

    override fun sendWarning(msg: String, errorType: String) {
        val where = "".withPos(3)
        jnio.sendLog(300, msg, errorType, where, null)
    }
}

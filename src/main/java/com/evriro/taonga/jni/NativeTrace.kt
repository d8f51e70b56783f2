package com.evriro.taonga.jni

/**
 * Static entry point for tracing: the companion Api forwards each call to the Impl given to init.
 * Calling any method before init throws, because impl is lateinit.
 */
class NativeTrace private constructor() {
    interface Impl {
        fun nativeTrace(msg: String)
        fun nativeTrace(error: Throwable, msg: String? = null)
        fun onJavaError(error: Throwable)
        fun sendInfo(msg: String, logId: String?)
        fun sendWarning(msg: String, errorType: String)
    }

    companion object Api: Impl {
        private lateinit var impl: Impl

        fun init(impl: Impl) {
            this.impl = impl
        }

        override fun onJavaError(error: Throwable) {
            impl.onJavaError(error)
        }

        override fun nativeTrace(msg: String) {
            impl.nativeTrace(msg)
        }

        override fun nativeTrace(error: Throwable, msg: String?) {
            impl.nativeTrace(error, msg)
        }

        override fun sendInfo(msg: String, logId: String?) {
            impl.sendInfo(msg, logId)
        }

        override fun sendWarning(msg: String, errorType: String) {
            impl.sendWarning(msg, errorType)
        }
    }
}

/**
 * A null receiver gives "Error: <message>\n" plus the stack trace; a receiver "load" puts "load\n"
 * before that text.
 */
internal fun String?.getMsgWithError(e: Throwable): String {
    val errorMsg = this?.let { "$it\n" }.orEmpty()
    return errorMsg + "Error: ${e.message}\n" + e.stackTraceToString()
}

/*
 * Small general-purpose extensions: adding a Pair to a map, printing a map as {k => v}, prefixing
 * a string with the caller's position, and helpers for nulls and Result values.
 */
package com.evriro.taonga.utils

inline fun <K, V> MutableMap<K, V>.put(pair: Pair<K, V>) {
    put(pair.first, pair.second)
}

inline fun <K, V> Map<K, V>.joinToString(): String = entries.joinToString(prefix = "{", postfix = "}") {
    "${it.key} => ${it.value}"
}

inline fun String.withPos(idx: Int): String {
    // Because the function is inline, the Throwable is created inside the caller, so index 0 is
    // the caller's own frame. An index past the end of the stack trace leaves the string
    // unchanged.
    val trace = Throwable().stackTrace.getOrNull(idx)
    return if (trace == null) this
    else "${trace.className}:${trace.lineNumber}:$this"
}

inline fun <T> T?.or(default: () -> T): T = this ?: default()

inline fun <T, R : T> Result<R>.recover(
    transform: (Throwable) -> Result<T>,
): Result<T> {
    val error = exceptionOrNull()
    // On success the Result is returned as is, which works because R is a subtype of T.
    return if (error != null) transform(error) else this
}

inline fun <T> T.applyNone(block: () -> Unit): T {
    // The block runs only for a null receiver, and the receiver is always returned unchanged.
    if (this == null) block()
    return this
}

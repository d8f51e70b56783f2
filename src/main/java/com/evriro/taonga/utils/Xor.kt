/*
 * Applies a repeating-key XOR to strings and carries the result as Base64 text. dexor undoes enxor
 * when it is given the same key.
 */
package com.evriro.taonga.utils

import android.util.Base64
import kotlin.experimental.xor

fun enxor(
    data: String,
    key: String,
): String {
    // An empty key is replaced here so that the modulo in xorBytes never divides by a zero key
    // length.
    val keyFixed = if (key.length <= 0) "0" else key
    val dataBytes = data.toByteArray()
    val keyBytes = keyFixed.toByteArray()
    val xorResult = xorBytes(dataBytes, keyBytes)
    return Base64.encodeToString(xorResult, Base64.DEFAULT)
}

fun dexor(
    xoredBase64Data: String,
    key: String,
): String {
    val keyFixed = if (key.length <= 0) "0" else key
    val xorResult = Base64.decode(xoredBase64Data, Base64.DEFAULT)
    val keyBytes = keyFixed.toByteArray()
    val bytes = xorBytes(xorResult, keyBytes)
    return String(bytes)
}

/**
 * The key is repeated across the input. With a 3-byte key, input byte 4 is combined with key byte
 * 1.
 */
private fun xorBytes(
    input: ByteArray,
    key: ByteArray,
): ByteArray = ByteArray(input.size).apply {
    for (i in input.indices) {
        set(i, input[i].xor(key[i % key.size]))
    }
}
